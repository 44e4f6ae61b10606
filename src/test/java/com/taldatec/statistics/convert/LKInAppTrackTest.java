/*
 * Runs the statistics tracker end to end against the local collector server. Events go in through
 * LKInAppTrack.runInBackground and are checked as the JSON the collector received, and cached rows
 * are counted through DBOperator. Every event of one test carries a fresh appId, so events()
 * ignores what earlier tests sent to the same collector. start() sends the active event first,
 * which brings the config request and flushes the cache, so each test begins with an empty table
 * and no flush running.
 */
package com.taldatec.statistics.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.db.DBOperator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LKInAppTrackTest {
	/**
	 * This must name the same host and port as the manifest's LK_STATISTICS_URL, since Host starts
	 * the collector there and the first test compares GET_CONFIG_URL with it.
	 */
	private static final String COLLECTOR = "http://127.0.0.1:18081";
	private Activity activity;
	// this test's appId: every event but the config request carries it
	private final String mark = "app" + System.nanoTime();

	@Before
	public void start() throws Exception {
		Host.startServers();
		// Method "0" lets logout events be sent at once; logoutIsCachedWhenCollectorAsks switches
		// it to "1" and back.
		Host.collector.setLogoutSendMethod("0");
		// A config answer from an earlier test may have set this static flag. Resetting it lets
		// the logout test wait for it to turn true again.
		LKStatus.priorityCeche = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		track("lk_sdk_active", "{\"lk_track_app_id\":\"" + mark + "\",\"lk_track_game_id\":\"g1\","
				+ "\"lk_track_gpu_model\":\"Adreno\"}");
		// The config request's body holds only the appId, so this exact text marks this test's
		// request.
		assertTrue(Host.pumpUntil(() -> Host.collector.configs.contains("{\"appId\":\"" + mark + "\"}"), 5000));
		// the active event's success flushed what earlier tests left cached
		assertTrue(Host.pumpUntil(() -> rows() == 0, 5000));
		// the config answer's own flush is over before the test caches anything
		Host.settle();
	}

	private void track(String event, String values) {
		// Values are a JSON string of lk_track_ keys; the collector receives them renamed, e.g.
		// lk_track_game_id arrives as gameId.
		LKInAppTrack.runInBackground(activity, event, values);
	}

	private static int rows() {
		return DBOperator.getInstance().queryAll().size();
	}

	private static boolean logged(String msg) {
		return ShadowLog.getLogsForTag("LK_Statistics").stream().anyMatch(l -> l.msg.equals(msg));
	}

	/** This test's events with that id that the collector has. */
	private List<JSONObject> events(String id) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (String text : Host.collector.events) {
			JSONObject e = new JSONObject(text);
			// Both the event id and eventValue.appId must match. An event without appId gives an
			// empty string and never matches mark.
			if (e.getString("eventId").equals(id) && mark.equals(e.getJSONObject("eventValue").optString("appId"))) {
				found.add(e);
			}
		}
		return found;
	}

	/** Waits for the event's values; with a key, for the event whose key has that value. */
	private JSONObject value(String id, String key, String value) throws Exception {
		// The one-element array lets the lambda keep its find. The loop keeps the last match, so
		// when several events match, the latest one received is returned.
		JSONObject[] hit = new JSONObject[1];
		Host.pumpUntil(() -> {
			try {
				for (JSONObject e : events(id)) {
					if (key == null || value.equals(e.getJSONObject("eventValue").optString(key))) {
						hit[0] = e;
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return hit[0] != null;
		}, 5000);
		// The pumpUntil result is ignored here; this assertion fails with the id, key and value
		// that never arrived.
		assertTrue(id + " " + key + "=" + value + " not received", hit[0] != null);
		return hit[0].getJSONObject("eventValue");
	}

	private JSONObject value(String id) throws Exception {
		return value(id, null, null);
	}

	// The config request goes to the manifest's collector only since UrlConfig's mend; start() waits for it.
	@Test
	public void activeCarriesAppDeviceAndPackageInfo() throws Exception {
		JSONObject v = value("lk_sdk_active");
		assertEquals("g1", v.getString("gameId"));
		assertEquals("Adreno", v.getString("GPUModle"));
		assertEquals(activity.getPackageName(), v.getString("packageName"));
		assertEquals("", v.getString("imei"));
		assertEquals(COLLECTOR + "/getParameter", UrlConfig.GET_CONFIG_URL);
	}

	@Test
	public void accountAndRoleEventsMergeKeptInfo() throws Exception {
		// Each event carries only its own fields. The checks below show the tracker keeping
		// account and role data from earlier events and adding it to later ones. For example, the
		// logout carries roleId r1 from create_role and passportId p1 from the login.
		track("lk_sdk_login_success", "{\"lk_track_passport_id\":\"p1\",\"lk_track_passport_name\":\"alice\"}");
		track("lk_sdk_create_role", "{\"lk_track_server_id\":\"s1\",\"lk_track_role_id\":\"r1\"}");
		track("lk_sdk_enter_game", "{\"lk_track_server_id\":\"s1\",\"lk_track_role_id\":\"r1\","
				+ "\"lk_track_role_name\":\"Hero\",\"lk_track_role_level\":\"3\"}");
		track("lk_sdk_role_upgrade", "{\"lk_track_role_level\":\"4\"}");
		track("lk_sdk_logout", "{\"lk_track_money1\":\"50\",\"lk_track_exprience\":\"9\"}");
		// The login success event reaches the collector as lk_sdk_login.
		assertEquals("alice", value("lk_sdk_login").getString("passportName"));
		assertEquals("p1", value("lk_sdk_create_role").getString("passportId"));
		assertEquals("Hero", value("lk_sdk_enter_game").getString("roleName"));
		JSONObject up = value("lk_sdk_role_upgrade");
		assertEquals("4", up.getString("roleLevel"));
		assertEquals("Hero", up.getString("roleName"));
		JSONObject out = value("lk_sdk_logout");
		assertEquals("50", out.getString("money1"));
		assertEquals("9", out.getString("experience"));
		// The logout's own values are renamed, so lk_track_exprience arrives as experience.
		assertEquals("r1", out.getString("roleId"));
		assertEquals("p1", out.getString("passportId"));
		assertFalse(out.getString("loginTime").isEmpty());
	}

	@Test
	public void gameEventsMergeRoleAndAccount() throws Exception {
		track("lk_sdk_login_success", "{\"lk_track_passport_id\":\"p2\"}");
		track("lk_sdk_enter_game", "{\"lk_track_server_id\":\"s2\",\"lk_track_role_id\":\"r2\"}");
		track("lk_sdk_purchase_success", "{\"lk_track_money_amount\":\"6\",\"lk_track_product_id\":\"gem\"}");
		track("lk_sdk_purchase_fail", "{\"lk_track_message\":\"declined\"}");
		track("lk_sdk_custom", "{\"customInfo\":\"hello\"}");
		track("lk_sdk_pass_enter", "{\"lk_track_pass_id\":\"7\"}");
		track("lk_sdk_pass_result", "{\"lk_track_pass_id\":\"7\",\"lk_track_result_id\":\"win\"}");
		track("lk_sdk_fixed_event", "{\"lk_track_event_pid\":\"e1\",\"LKEventParamEventDesc\":\"desc\"}");
		track("lk_sdk_activity", "{\"lk_track_product_activity_id\":\"a1\"}");
		// Success and failure both arrive as lk_sdk_purchase, so the productId picks the success.
		JSONObject paid = value("lk_sdk_purchase", "productId", "gem");
		assertEquals("6", paid.getString("amount"));
		assertEquals("r2", paid.getString("roleId"));
		assertEquals("p2", paid.getString("passportId"));
		// a failure sends the previous payInfo with the message
		assertTrue(Host.pumpUntil(() -> {
			try {
				// The message and status are read from the event's top level, not from eventValue.
				return events("lk_sdk_purchase").stream().anyMatch(e -> e.optString("message").equals("declined")
						&& e.optString("status").equals("0"));
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}, 5000));
		assertFalse(value("lk_sdk_custom", "customInfo", "hello").getString("dvid").isEmpty());
		assertEquals("s2", value("lk_sdk_pass_enter").getString("serverId"));
		assertEquals("win", value("lk_sdk_pass_result").getString("resultId"));
		assertEquals("desc", value("lk_sdk_fixed_event").getString("eventDesc"));
		JSONObject act = value("lk_sdk_activity");
		assertEquals("a1", act.getString("activityId"));
		assertEquals("r2", act.getString("roleId"));
	}

	@Test
	public void unsentEventIsCachedThenReplayedAndDeleted() throws Exception {
		UrlConfig.setUrl("http://127.0.0.1:18089"); // nothing listens there
		try {
			// The send to the closed port fails, so the event is written to the cache table
			// instead.
			track("lk_sdk_custom", "{\"customInfo\":\"offline\"}");
			assertTrue(Host.pumpUntil(() -> rows() == 1, 8000));
		} finally {
			UrlConfig.setUrl(COLLECTOR);
		}
		// The failed event must not have reached the collector some other way.
		assertTrue(events("lk_sdk_custom").isEmpty());
		// two requests that succeed together replay the row once
		track("lk_sdk_custom", "{\"customInfo\":\"online\"}");
		track("lk_sdk_custom", "{\"customInfo\":\"again\"}");
		// Waits for the replayed offline event itself. The table must then empty, and after 500 ms
		// more the collector must hold one offline copy, not two.
		value("lk_sdk_custom", "customInfo", "offline");
		assertTrue(Host.pumpUntil(() -> rows() == 0, 5000));
		Host.pump(500);
		assertEquals(1, events("lk_sdk_custom").stream()
				.filter(e -> e.optJSONObject("eventValue").optString("customInfo").equals("offline")).count());
	}

	@Test
	public void logoutIsCachedWhenCollectorAsks() throws Exception {
		Host.collector.setLogoutSendMethod("1");
		track("lk_sdk_active", "{\"lk_track_app_id\":\"" + mark + "\"}");
		// The flag turns true once the config answer with method "1" has been applied.
		assertTrue(Host.pumpUntil(() -> LKStatus.priorityCeche, 5000));
		Host.pump(300); // the config answer's own flush
		track("lk_sdk_logout", "{\"lk_track_money1\":\"77\"}");
		// Checked with no pumping, so the logout row exists as soon as track returns.
		assertEquals(1, rows());
		Host.pump(300);
		assertTrue(events("lk_sdk_logout").isEmpty());
		Host.collector.setLogoutSendMethod("0");
		// With method "0" again, this event's successful send flushes the cached logout, which
		// then arrives with money1 77.
		track("lk_sdk_custom", "{\"customInfo\":\"next\"}");
		value("lk_sdk_logout", "money1", "77");
		assertTrue(Host.pumpUntil(() -> rows() == 0, 5000));
	}

	@Test
	public void secondDestroyUnregistersNothing() {
		// Passes if the second call throws nothing.
		LKInAppTrack.onDestory(activity);
		LKInAppTrack.onDestory(activity);
	}

	@Test
	public void emptyValuesOnlyLog() throws Exception {
		// Empty values make each of these two events only log a message; neither is sent or
		// cached.
		track("lk_sdk_fixed_event", "");
		track("lk_sdk_activity", "");
		assertTrue(logged("fixedEvent eventValues is empty !"));
		assertTrue(logged("Activity eventValues is empty !"));
		Host.pump(300);
		assertTrue(events("lk_sdk_fixed_event").isEmpty() && events("lk_sdk_activity").isEmpty());
		assertEquals(0, rows());
	}
}

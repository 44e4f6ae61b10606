/*
 * Robolectric tests of the channel's PlatformState on its MainActivity test screen, run against
 * the local member server and PC endpoint that Host starts. Each test launches the screen, waits
 * for the init message, and then drives login, pay, enter-game and page calls by tapping buttons
 * and typing into fields. Outcomes are read from ShadowLog: "LK_Platform" lines carry the listener
 * callbacks, the SDK's own tag carries the URLs of the pages it opens, and the tracking library's
 * tag carries launch, purchase and referrer events. The helpers are public and static, so other
 * test classes can reuse start, login and openedPage.
 */
package com.solnonia.symevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.solnonia.symevo.business.Device;
import com.solnonia.symevo.business.LoginInfo;
import com.solnonia.symevo.service.OnlineService;
import com.taltevel.channel.MainActivity;
import com.taltevel.channel.PlatformState;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.host.Host;
import stubs.server.MemberServer;
import stubs.server.PcEndpoint;

@RunWith(RobolectricTestRunner.class)
public class SymeVoTest {

	/** The test screen, once the SDK's init message has come. */
	public static Activity start() throws Exception {
		// Every test except the referrer one goes through here; the referrer test needs no server.
		Host.startServers();
		// OnlineService keeps the first activity that it is given: a new one for this test's activity.
		Field online = OnlineService.class.getDeclaredField("instance");
		online.setAccessible(true);
		online.set(null, null);
		Activity activity = Host.launch(MainActivity.class);
		// Init counts as finished once any line containing "INIT_SDK_COMPLETE:" is logged,
		// whatever code follows, within 5 s of pumped time.
		assertTrue(Host.pumpUntil(() -> logged("LK_Platform", "INIT_SDK_COMPLETE:"), 5000));
		return activity;
	}

	/**
	 * Returns the first matching line for the tag, searching oldest first, or null when none
	 * matches.
	 */
	public static String log(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return item.msg;
			}
		}
		return null;
	}

	public static boolean logged(String tag, String part) {
		return log(tag, part) != null;
	}

	/** Opens the member center from the test screen, fills its fields, taps button; gives the outcome's log line. */
	public static String login(String outcome, String button, String... fields) {
		// The log is cleared first, so the outcome found below belongs to this login and not to an
		// earlier one.
		ShadowLog.clear();
		Host.tap("Login");
		Host.pump(100);
		for (String field : fields) {
			Host.type(field);
		}
		Host.tap(button);
		assertTrue(outcome, Host.pumpUntil(() -> logged("LK_Platform", outcome), 5000));
		return log("LK_Platform", outcome);
	}

	/** The page that the SDK opened (its URL holds part), as the member server serves it. */
	public static String openedPage(String part) throws Exception {
		assertTrue(Host.pumpUntil(() -> logged("myPlay1 SDK", part), 5000));
		String line = log("myPlay1 SDK", part);
		// Everything from the first "http" in the logged line is taken as the URL, and any answer
		// other than 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(line.substring(line.indexOf("http"))).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String initAgain(Activity activity) {
		ShadowLog.clear();
		// Init runs again on the live activity, so a test can change the key or stop the servers
		// between runs.
		PlatformState.getInstance().dgdInit(activity);
		assertTrue(Host.pumpUntil(() -> logged("LK_Platform", "INIT_SDK_COMPLETE:"), 5000));
		Host.pump(100);
		// The newest dialog's message is the init error text shown on screen.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void initChecksTheKeyAndStartsTracking() throws Exception {
		start();
		assertTrue(logged("LK_Platform", "onInitSuccess:"));
		assertTrue(logged("AppsFlyerLib", "sendTracking com.dortavan.g019a.prod key=symevoAf130Key customerUserId="
				+ Device.getDeviceId() + " collectIMEI=false"));
		assertTrue(logged("AppsFlyerLib", "sendTrackingWithEvent launch"));
	}

	@Test
	public void initReportsAWrongKeyAndAServerDown() throws Exception {
		Activity activity = start();
		Application app = RuntimeEnvironment.getApplication();
		// The meta-data is edited in place through the shadow package manager, so the next init
		// reads the changed PrivateKey.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		String key = meta.getString("PrivateKey");
		meta.putString("PrivateKey", "not-the-key");
		try {
			// The wrong key must give both this dialog text and code -101; finally restores the
			// key so the next step sees the right one.
			assertEquals("wrong api key", initAgain(activity));
			assertTrue(logged("LK_Platform", "INIT_SDK_COMPLETE:-101"));
		} finally {
			meta.putString("PrivateKey", key);
		}
		// With both servers stopped, init must report -900 and a "member server not reached"
		// dialog; afterwards, new servers on the same ports are created with the saved key.
		Host.member.stop();
		Host.pc.stop();
		try {
			assertTrue(initAgain(activity).startsWith("member server not reached"));
			assertTrue(logged("LK_Platform", "INIT_SDK_COMPLETE:-900"));
		} finally {
			Host.member = new MemberServer(18080, key);
			Host.pc = new PcEndpoint(Host.PC_PORT, Host.member);
		}
	}

	@Test
	public void loginGivesGidAndToken() throws Exception {
		start();
		String line = login("onLoginSuccess:", "Login", "symevo-ann", "pw");
		// The gid kept by LoginInfo must be the one the member server holds for the kept token,
		// and both must appear in the success line.
		assertEquals(LoginInfo.getPgid(), Host.member.gidOf(LoginInfo.getLoginToken()));
		assertTrue(line.contains(LoginInfo.getPgid()) && line.contains(LoginInfo.getLoginToken()));
	}

	@Test
	public void loginFailsOnAnEmptyFieldAndCancels() throws Exception {
		start();
		// Only the account is typed, so the login fails with code -1, and Cancel then gives the
		// cancel callback.
		login("onloginFailed:-1", "Login", "symevo-bob");
		login("onLoginCancel:", "Cancel");
	}

	@Test
	public void payIsUnpaidUntilTheServerIsSetPaid() throws Exception {
		start();
		login("onLoginSuccess:", "Login", "symevo-cat", "pw");
		Host.tap("Pay");
		// The member stub starts unpaid, so this first pay fails; after setPaid(true) the second
		// succeeds and logs a purchase with price 0 in TWD.
		assertTrue(Host.pumpUntil(() -> logged("LK_Platform", "onPayFailed:"), 5000));
		Host.member.setPaid(true);
		try {
			Host.tap("Pay");
			assertTrue(Host.pumpUntil(() -> logged("LK_Platform", "onPaySuccess:"), 5000));
			assertTrue(logged("AppsFlyerLib", "trackEvent af_purchase {af_currency=TWD, af_price=0}"));
		} finally {
			// Set back so that later tests start unpaid again.
			Host.member.setPaid(false);
		}
	}

	@Test
	public void enterGameUploadsTheRoleAndSharePageCarriesIt() throws Exception {
		start();
		login("onLoginSuccess:", "Login", "symevo-dan", "pw");
		String gid = LoginInfo.getPgid();
		Host.tap("Enter Game");
		// The last role login the member server recorded must be this gid on server 135001, since
		// logins from earlier tests may come before it.
		assertTrue(Host.pumpUntil(() -> {
			List<Map<String, String>> roles = Host.member.roleLogins();
			return !roles.isEmpty() && gid.equals(roles.get(roles.size() - 1).get("gid"))
					&& "135001".equals(roles.get(roles.size() - 1).get("serverId"));
		}, 5000));
		// share takes a JSON text, and its shareContent must reach the community page as content=
		// alongside the same gid and server.
		PlatformState.getInstance().share("{\"shareContent\":\"good game\"}");
		String page = openedPage("/page/community");
		assertTrue(page, page.contains("gid=" + gid) && page.contains("serverId=135001") && page.contains("content=good game"));
	}

	@Test
	public void serviceOpensTheHelpPage() throws Exception {
		start();
		login("onLoginSuccess:", "Login", "symevo-eli", "pw");
		// The help page opened by service must carry the logged-in gid.
		PlatformState.getInstance().service();
		assertTrue(openedPage("/page/help").contains("gid=" + LoginInfo.getPgid()));
	}

	@Test
	public void freeMycardOpensItsPage() throws Exception {
		start();
		login("onLoginSuccess:", "Login", "symevo-fin", "pw");
		PlatformState.getInstance().invokeFreeMycard();
		String page = openedPage("/page/freeMycard");
		// The page must carry both the gid and levelReached=true.
		assertTrue(page, page.contains("gid=" + LoginInfo.getPgid()) && page.contains("levelReached=true"));
	}

	@Test
	public void installReferrerReachesAppsFlyer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast goes to the app's own package, and the receiver's log line must show the
		// referrer extra unchanged.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
		Host.pump(100);
		assertTrue(logged("AppsFlyerLib", "onReceive com.android.vending.INSTALL_REFERRER referrer=utm_source=test"));
	}
}

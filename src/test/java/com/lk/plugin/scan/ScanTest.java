/*
 * Robolectric tests of the QR scan flow, driven through the stub Host. Each test starts the local
 * servers, launches the Unity activity, and then scans a code that is typed into the capture
 * screen. Results are checked by counting ShadowLog lines by tag and text; calls to Unity appear
 * under "UnityPlayer" as object.method followed by the message. Login and charge codes from the PC
 * stub must be followed by a member sign-in. Malformed codes, codes with an unknown action and
 * codes naming a host other than the configured one must stop before sign-in.
 */
package com.lk.plugin.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.utils.User;
import com.zxing.activity.CaptureActivity;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.host.Host;
import stubs.server.MemberServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Before
	public void start() throws Exception {
		Host.startServers();
		Host.launch(OKUnityPlayerNativeActivity.class);
		Host.pump(300);
	}

	private static long count(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
	}

	private static void scan(String code) {
		// The object is "Game", and ext "ext1" comes back when a scan is cancelled; a null code
		// leaves the capture screen open.
		Scan.getInstance().startScan("Game", "ext1", "COMMON", false, "", "", true);
		Host.pump(100);
		if (code != null) {
			Host.type(code);
			Host.tap("OK");
		}
	}

	private static void signIn(String account) {
		// Sign-in waits until "begin login" has been logged exactly once, then the account and the
		// password "pw" are typed in that order.
		assertTrue(Host.pumpUntil(() -> count("LK_Platform", "begin login") == 1, 3000));
		Host.type(account);
		Host.type("pw");
		Host.tap("Login");
	}

	private static String gidOf(String account) throws Exception {
		URL login = new URL("http://127.0.0.1:18080/member/login?account=" + account + "&password=pw");
		// The member server's login answer holds the session under "TOKEN", which the member stub
		// maps back to the account's gid.
		String token = new JSONObject(new String(login.openStream().readAllBytes(), "UTF-8")).getString("TOKEN");
		return Host.member.gidOf(token);
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void loginCompletesAtPc() throws Exception {
		String qr = Host.pc.open("login");
		scan(qr);
		signIn("scan-login");
		// Two onActionFinish messages must arrive, and the first Unity message must still be the
		// scan result carrying the scanned code.
		assertTrue(Host.pumpUntil(() -> count("UnityPlayer", "Game.onActionFinish") == 2, 5000));
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("UnityPlayer");
		assertEquals("Game.onScanFinish " + qr, unity.get(0).msg);
		assertEquals(1, count("onScanFinish", "Login success and request server callback code=1"));
	}

	@Test
	public void chargeLogsInEntersGameAndPaysUnpaid() throws Exception {
		String gid = gidOf("scan-charge");
		scan(Host.pc.open("charge", gid));
		signIn("scan-charge");
		// The stub server's unpaid state makes the pay step fail; the role on server 135001 must
		// then be in User and among the member server's role logins for this gid.
		assertTrue(Host.pumpUntil(() -> count("onScanFinish", "Pay failed.") == 1, 8000));
		assertEquals(1, count("myPlay1 SDK", "unpaid"));
		assertEquals("135001", User.serverId);
		assertTrue(Host.member.roleLogins().stream()
				.anyMatch(q -> gid.equals(q.get("gid")) && "135001".equals(q.get("serverId"))));
		assertEquals(2, count("UnityPlayer", "Game.onActionFinish"));
	}

	@Test
	public void chargeForAnotherPcAccountIsRefused() throws Exception {
		scan(Host.pc.open("charge", gidOf("scan-pc")));
		signIn("scan-phone");
		// The phone's account differs from the PC's, so the mismatch line must appear, and no pay
		// call may follow within a further 500 ms of pumping.
		assertTrue(Host.pumpUntil(() -> count("LK_Platform", "not consistent with web") == 1, 5000));
		Host.pump(500);
		assertEquals(0, count("myPlay1 SDK", "payFor"));
	}

	@Test
	public void mistypedOrUnknownCodeReportsScanOnly() {
		scan("hello");
		// Host.PC_PORT points at the PC stub, so this code is well formed but names an action the
		// stub does not know.
		scan("nosuch:127.0.0.1:" + Host.PC_PORT);
		Host.pump(1000);
		assertEquals(1, count("UnityPlayer", "Game.onScanFinish hello"));
		assertEquals(1, count("UnityPlayer", "Game.onScanFinish nosuch"));
		assertEquals(1, count("onScanFinish", "callback code=0"));
		// the mistyped code ends the action at once, the unknown one is only answered 0
		assertEquals(1, count("UnityPlayer", "onActionFinish"));
	}

	@Test
	public void otherHostGetsNothingAndAnswerWithoutSdkinfoEndsTheAction() throws Exception {
		AtomicInteger posts = new AtomicInteger();
		// Port 0 lets the system pick a free port; every request to this throwaway endpoint is
		// counted and answered with result 1 and no sdkinfo.
		HttpServer pc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pc.createContext("/", exchange -> {
			posts.incrementAndGet();
			MemberServer.send(exchange, 200, "application/json", "{\"result\":\"1\"}".getBytes("UTF-8"));
		});
		pc.start();
		try {
			// the manifest's LK_SCAN_HOST is 127.0.0.1: a code naming localhost sends nothing
			scan("c1:localhost:" + pc.getAddress().getPort());
			Host.pump(1000);
			assertEquals(0, posts.get());
			scan("c2:127.0.0.1:" + pc.getAddress().getPort());
			assertTrue(Host.pumpUntil(() -> count("UnityPlayer", "onActionFinish") == 2, 5000));
			Host.pump(300);
			assertEquals(1, posts.get());
			assertEquals(0, count("LK_Platform", "begin login"));
		} finally {
			pc.stop(0);
		}
	}

	@Test
	public void backCancels() {
		scan(null);
		CaptureActivity capture = (CaptureActivity) Host.top();
		capture.onBackPressed();
		Host.pump(300);
		// Back on the capture screen reports the ext value instead of a code and finishes that
		// screen.
		assertEquals(1, count("UnityPlayer", "Game.onScanFinish ext1"));
		assertTrue(capture.isFinishing());
	}
}

/*
 * Runs the Unity entry points against the local member server and checks what reaches
 * UnitySendMessage. Each message is matched in log lines under the UnityPlayer tag, starting with
 * the object, the callback name and a JSON state. Every test starts from an
 * OKUnityPlayerNativeActivity that Host launches afresh, with the log cleared so that only this
 * test's messages match.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.symevo.app.SymeVoTest;
import com.solnonia.symevo.business.LoginInfo;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.host.Host;

/**
 * Unity mode: Unity's main activity starts the SDK, and each call's outcome reaches UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginInterfaceTest {
	private final UnityPluginInterface unity = UnityPluginInterface.getInstance();

	@Before
	public void start() throws Exception {
		Host.startServers();
		Host.launch(OKUnityPlayerNativeActivity.class);
		// The log is cleared before init, so the onInitFinish match below can only come from this
		// test.
		ShadowLog.clear();
		unity.onInit("Main", "");
		unitySent("Main.onInitFinish {\"state\":\"SUCCESS\",\"data\":\"{\\\"hasUserCenter\\\":false");
	}

	private static void unitySent(String message) {
		assertTrue(message, Host.pumpUntil(() -> SymeVoTest.logged("UnityPlayer", message), 5000));
	}

	/**
	 * With no fields the dialog is cancelled. With one field only the account is filled and the
	 * password stays empty.
	 */
	private void login(String... fields) {
		unity.TALTEVELLogin("Main", "");
		Host.pump(100);
		for (String field : fields) {
			Host.type(field);
		}
		Host.tap(fields.length == 0 ? "Cancel" : "Login");
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void loginPayLogoutAndExitReachUnity() {
		login("unity-ann", "pw");
		unitySent("Main.onLoginFinish {\"state\":\"SUCCESS\",\"data\":\"{\\\"gid\\\":\\\"");
		// Inside data the gid and token sit as an escaped JSON string, hence the escaped quotes
		// around them.
		assertTrue(SymeVoTest.logged("UnityPlayer", LoginInfo.getPgid() + "\\\",\\\"token\\\":\\\"" + LoginInfo.getLoginToken()));
		unity.TALTEVELPay("Main", "1", "info", "Gems", "2601000002", "{\"productDesc\":\"10 gems\",\"goodsNum\":\"10\"}");
		unitySent("Main.onPayFinish {\"state\":\"FAILED\"");
		unity.TALTEVELLogout("Main", "");
		unitySent("Main.onLogoutFinish {\"state\":\"SUCCESS\"");
		unity.TALTEVELExit("Main");
		unitySent("Main.onExitFinish {\"state\":\"SUCCESS\"");
	}

	@Test
	public void loginFailureAndCancelReachUnity() {
		login("unity-bob");
		// An account typed without a password must come back as FAILED.
		unitySent("Main.onLoginFinish {\"state\":\"FAILED\"");
		login();
		unitySent("Main.onLoginFinish {\"state\":\"CANCEL\"");
	}

	@Test
	public void enterGameUploadsTheRoleAndTheForumOpensWithIt() throws Exception {
		login("unity-cid", "pw");
		unitySent("Main.onLoginFinish {\"state\":\"SUCCESS\"");
		unity.TALTEVELEnterGame("{\"serverId\":\"135002\",\"roleId\":\"r9\",\"roleLevel\":\"4\"}");
		// Finds the upload in the member server's role logins by this gid and roleId, then
		// requires the server id and level that were sent.
		assertTrue(Host.pumpUntil(() -> {
			for (Map<String, String> role : Host.member.roleLogins()) {
				if (LoginInfo.getPgid().equals(role.get("gid")) && "r9".equals(role.get("roleId"))) {
					return "135002".equals(role.get("serverId")) && "4".equals(role.get("roleLevel"));
				}
			}
			return false;
		}, 5000));
		unity.TALTEVELEnterBBS("Main");
		String page = SymeVoTest.openedPage("/page/help");
		// The help page's URL carries the server and role given to enter game.
		assertTrue(page, page.contains("serverId=135002") && page.contains("roleId=r9"));
	}

	@Test
	public void checkAppKnowsInstalledPackagesOnly() {
		PluginInterface plugin = PluginInterface.getInstance();
		// The app's own package counts as installed; an absent name and an empty name both give
		// false.
		assertTrue(plugin.checkApp(Host.top(), Host.top().getPackageName()));
		assertFalse(plugin.checkApp(Host.top(), "com.example.absent"));
		assertFalse(plugin.checkApp(Host.top(), ""));
	}
}

/*
 * Checks MainActivity's Logout and Exit buttons, the manifest's install-referrer receiver, and how
 * the two Unity activities pass their lifecycle on to the SDK. Everything is driven through Host's
 * taps, typing and looper pumping. Results are read from log lines under fixed tags, from whether
 * the floating button can be tapped, and from the myplay1 preferences.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnonia.symevo.app.SymeVoTest;
import com.taltevel.helper.Listener;
import com.taltevel.helper.OKUnityActivity;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.UnityPluginInterface;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void logoutReportsThroughTheInitListener() throws Exception {
		SymeVoTest.start();
		Host.tap("Logout");
		assertTrue(SymeVoTest.logged("LK_Platform", "onLogoutSuccess"));
	}

	@Test
	public void exitReportsAndEndsTheProcess() throws Exception {
		SymeVoTest.start();
		// Its checkExit throws, which turns System.exit into an exception carrying the status. Its
		// checkPermission allows everything else. The finally removes it so the rest of the run
		// can exit normally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Host.tap("Exit");
			// Reached only if tapping Exit returned without calling System.exit.
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(SymeVoTest.logged("LK_Platform", "onExitSuccess:"));
	}

	@Test
	public void installReferrerReachesAppsFlyerThroughTheManifestsReceiver() {
		Context app = RuntimeEnvironment.getApplication();
		// Setting the package limits the broadcast to the app's own receivers, the way the store's
		// referrer broadcast is addressed.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=mail"));
		Host.pump(100);
		assertTrue(SymeVoTest.logged("AppsFlyerLib", "onReceive com.android.vending.INSTALL_REFERRER referrer=utm_source=mail"));
	}

	/** Signs in on the activity's SDK, then checks that its pause, resume and destroy reach the SDK. */
	private static void relaysLifecycle(ActivityController<? extends Activity> controller, Runnable login) {
		login.run();
		Host.pump(100);
		Host.type("relay-ann");
		Host.type("pw");
		Host.tap("Login");
		// Host.tap returns true only once the floating button can be found, so this waits for the
		// sign-in to finish.
		assertTrue(Host.pumpUntil(() -> Host.tap("menu_icon"), 5000));
		controller.pause();
		// After pause the button can no longer be tapped, and after resume it comes back.
		assertFalse(Host.tap("menu_icon"));
		controller.resume();
		assertTrue(Host.pumpUntil(() -> Host.tap("menu_icon"), 5000));
		controller.pause().stop().destroy();
		// The default of 1 makes a missing "online" key fail as well; after destroy the key must
		// be 0.
		assertEquals(0, controller.get().getSharedPreferences("myplay1", Context.MODE_PRIVATE).getInt("online", 1));
	}

	@Test
	public void lifecycleOfOKUnityActivityReachesTheSdk() throws Exception {
		Host.startServers();
		ActivityController<OKUnityActivity> controller = Robolectric.buildActivity(OKUnityActivity.class).setup();
		PluginInterface plugin = PluginInterface.getInstance();
		// Init must come before login; the pump lets its work finish.
		plugin.TALTEVELInit(controller.get(), "{\"gameId\":\"130\"}", null);
		Host.pump(300);
		// The listener's methods are empty because the outcome is checked through the floating
		// button.
		relaysLifecycle(controller, () -> plugin.TALTEVELLogin(controller.get(), "", new Listener.LoginListener() {
			public void onloginFailed(int code, String msg) {
			}

			public void onLoginSuccess(String result) {
			}

			public void onLoginCancel() {
			}
		}));
	}

	@Test
	public void lifecycleOfUnitysActivityReachesTheSdk() throws Exception {
		Host.startServers();
		ActivityController<OKUnityPlayerNativeActivity> controller = Robolectric
				.buildActivity(OKUnityPlayerNativeActivity.class).setup();
		// In the Unity variant, calls name a game object ("Main") instead of taking listeners.
		UnityPluginInterface.getInstance().onInit("Main", "");
		Host.pump(300);
		relaysLifecycle(controller, () -> UnityPluginInterface.getInstance().TALTEVELLogin("Main", ""));
	}
}

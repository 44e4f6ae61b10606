/*
 * Drives the floating button through Host's taps and the local member server. Most tests sign in,
 * wait until the button's icon is set, tap it, and check the menu built from the server's answer.
 * One test instead points the button-bar request at its own HTTP server. Views are looked up
 * across every window root, top-most first, because the button, its menus and dialogs are checked
 * through the window list.
 */
package com.solnonia.symevo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.symevo.R;
import com.solnonia.symevo.app.SymeVoTest;
import com.solnonia.symevo.business.LoginInfo;
import com.solnonia.symevo.service.MyplayService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;
import stubs.server.MemberServer;

@RunWith(RobolectricTestRunner.class)
public class AssistiveTouchTest {

	/** The view with that id on the top-most window that shows it. */
	private static View shown(int id) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		// Walks the roots from last to first, so a view on a later window wins over one below it
		// with the same id. Only a view that is shown counts, and null means no window shows one.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View view = roots.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private static boolean hasImage(View view) {
		// A null drawable counts as no image, so waiting on this waits until the icon has been
		// set.
		return view instanceof ImageView && ((ImageView) view).getDrawable() != null;
	}

	/** Signs in, waits for the floating button with its icon, and opens its menu. */
	private static LinearLayout openMenu(String account) throws Exception {
		SymeVoTest.start();
		SymeVoTest.login("onLoginSuccess:", "Login", account, "pw");
		assertTrue(Host.pumpUntil(() -> hasImage(shown(R.id.menu_icon)), 5000));
		Host.tap("menu_icon");
		// The menu is read right after the tap, so it must be showing by then or the cast gets
		// null.
		return (LinearLayout) shown(R.id.lv1menu);
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void buttonShowsTheServersIconsAndOpensItsMenu() throws Exception {
		LinearLayout menu = openMenu("symevo-gus");
		// The server's answer for this account gives three items. The other tests tap index 0 for
		// the customer-service submenu, 1 for the news page and 2 for close.
		assertEquals(3, menu.getChildCount());
		assertTrue(Host.pumpUntil(() -> hasImage(menu.getChildAt(0)) && hasImage(menu.getChildAt(1))
				&& hasImage(menu.getChildAt(2)), 5000));
	}

	@Test
	public void itemOpensItsPageWithACoopToken() throws Exception {
		openMenu("symevo-hal");
		// "lv1menu/1" is Host's form for the second child of the view whose id name is lv1menu.
		Host.tap("lv1menu/1");
		// The page is matched by this prefix up to the token, and its full text is then checked
		// for the gid of the sign-in.
		String page = SymeVoTest.openedPage("/menu/service?item=news&token=");
		assertTrue(page, page.contains("gid=" + LoginInfo.getPgid()));
	}

	@Test
	public void submenuItemOpensItsDialogAndARowItsPage() throws Exception {
		openMenu("symevo-ivy");
		Host.tap("lv1menu/0");
		Host.pump(100);
		assertEquals("Customer service", ((TextView) shown(R.id.lv2menu_title)).getText().toString());
		Host.tap("FAQ");
		String page = SymeVoTest.openedPage("/menu/service?item=faq&token=");
		assertTrue(page, page.contains("gid=" + LoginInfo.getPgid()));
	}

	@Test
	public void barWithoutButtonsShowsOnlyClose() throws Exception {
		Activity activity = SymeVoTest.start();
		// Port 0 lets the system pick a free port, which is read back when HOST is set below.
		HttpServer bar = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bar.createContext("/bar", exchange -> {
			String icon = "http://127.0.0.1:18080/icon/root.png";
			// The answer has a return code and icon URLs but no list of buttons, so the menu can
			// hold only its close item.
			byte[] answer = ("{\"RETURN_CODE\":\"-100\",\"TOTAL_RELEASE\":1,\"CUSTOMER_RELEASE\":\"1\",\"ROOT_ICON_URL\":\""
					+ icon + "\",\"ROOT_ICON_OPEN_URL\":\"" + icon + "\",\"CLOSE_ICON_URL\":\"" + icon + "\"}").getBytes("UTF-8");
			MemberServer.send(exchange, 200, "application/json", answer);
		});
		bar.start();
		try {
			Properties config = new Properties();
			config.setProperty("HOST", "http://127.0.0.1:" + bar.getAddress().getPort());
			config.setProperty("PATH_BUTTONBAR", "/bar");
			// Setting the config directly makes the button fetch its bar from this server, without
			// any sign-in.
			MyplayService.getInstance().setConfig(config);
			new AssistiveTouch(activity).show();
			assertTrue(Host.pumpUntil(() -> shown(R.id.menu_icon) != null, 5000));
			Host.tap("menu_icon");
			assertEquals(1, ((LinearLayout) shown(R.id.lv1menu)).getChildCount());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			bar.stop(0);
		}
	}

	@Test
	public void closeAsksFirstThenRemovesTheButton() throws Exception {
		openMenu("symevo-jon");
		// The third item is close, and it asks for confirmation before anything is removed.
		Host.tap("lv1menu/2");
		Host.pump(100);
		assertEquals("Close the floating button?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The button is still showing while the dialog waits for an answer.
		assertNotNull(shown(R.id.menu_icon));
		Host.tap("OK");
		Host.pump(100);
		assertNull(shown(R.id.menu_icon));
	}
}

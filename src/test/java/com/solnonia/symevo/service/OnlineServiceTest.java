/*
 * Checks that online time counted during one sign-in reaches the member server when the same
 * account signs in again. The check reads that server's list of active seconds for the account's
 * gid.
 */
package com.solnonia.symevo.service;

import static org.junit.Assert.assertTrue;

import com.solnonia.symevo.app.SymeVoTest;
import com.solnonia.symevo.business.LoginInfo;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void onlineSecondsReachTheServerAtTheNextLogin() throws Exception {
		SymeVoTest.start();
		SymeVoTest.login("onLoginSuccess:", "Login", "symevo-kim", "pw");
		String gid = LoginInfo.getPgid();
		// Six seconds of pumped time let the online count run before the second login. The last
		// reported value must then be at least 2.
		Host.pump(6000);
		int before = Host.member.activeSeconds(gid).size();
		SymeVoTest.login("onLoginSuccess:", "Login", "symevo-kim", "pw");
		assertTrue(Host.pumpUntil(() -> Host.member.activeSeconds(gid).size() > before, 5000));
		List<Integer> seconds = Host.member.activeSeconds(gid);
		assertTrue(seconds.toString(), seconds.get(seconds.size() - 1) >= 2);
	}
}

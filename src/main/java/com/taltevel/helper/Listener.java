package com.taltevel.helper;

/**
 * Callbacks through which PlatformState reports each call's outcome.
 */
public class Listener {

	public interface InitListener {
		void onInitSuccess(String result);

		void onInitFailed();

		// Logout has no listener of its own in PlatformState; its success arrives here.
		void onLogoutSuccess();

		void onSwitchAccountSuccess(String result);

		void onSwitchAccountFailed(int code);
	}

	public interface LoginListener {
		void onloginFailed(int code, String msg);

		void onLoginSuccess(String result);

		void onLoginCancel();
	}

	public interface PayListener {
		void onPaySuccess(String result);

		void onPayFailed();

		void onPayCancel();
	}

	public interface ExitListener {
		void onExitSuccess();

		void onExitCancel();
	}

	public interface LogoutListener {
		void onLogoutSuccess();
	}
}

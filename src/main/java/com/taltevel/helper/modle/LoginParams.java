/*
 * Immutable choice of login type, passed on by its constant name.
 */
package com.taltevel.helper.modle;

public class LoginParams {
	public enum LoginType {
		QQ, WX, COMMON
	}

	public final LoginType loginType;

	public LoginParams(LoginType loginType) {
		this.loginType = loginType;
	}
}

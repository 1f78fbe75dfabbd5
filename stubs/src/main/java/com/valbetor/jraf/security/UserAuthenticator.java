/* Stand-in for the JRAF framework: a user together with the password it logged in with. */
package com.valbetor.jraf.security;

import com.valbetor.jraf.services.BimisUser;

public class UserAuthenticator {

	private BimisUser user;
	private String password;

	public UserAuthenticator(BimisUser user, String password) {
		this.user = user;
		this.password = password;
	}

	/** 当前登录用户的认证信息, 未登录返回null */
	public static UserAuthenticator currentAuthenticator() {
		return Authenticator.getAuthenticator();
	}

	public String getUserCode() {
		return user == null ? null : user.getUserCode();
	}
}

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

	/** The authenticator of the logged-in user, or null when nobody has logged in. */
	public static UserAuthenticator currentAuthenticator() {
		return Authenticator.getAuthenticator();
	}

	public String getUserCode() {
		return user == null ? null : user.getUserCode();
	}
}

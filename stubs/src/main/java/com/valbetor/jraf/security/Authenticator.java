/* Stand-in for the JRAF framework: keeps the authenticator of the last log-in (the console has one administrator). */
package com.valbetor.jraf.security;

public class Authenticator {

	private static volatile UserAuthenticator current;

	public static void setAuthenticator(UserAuthenticator authenticator) {
		current = authenticator;
	}

	static UserAuthenticator getAuthenticator() {
		return current;
	}
}

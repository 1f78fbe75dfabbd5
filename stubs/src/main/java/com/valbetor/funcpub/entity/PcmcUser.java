/* Stand-in for the funcpub module (com.valbetor.funcpub): a platform user (table pcmc_user) as the governor's mappers read and update it. */
package com.valbetor.funcpub.entity;

public class PcmcUser {

	private String usercode;

	private String userpwd;

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}
}

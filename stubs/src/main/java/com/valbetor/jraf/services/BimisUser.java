/* Stand-in for the JRAF framework: the logged-in user as the log-ins fill it in. */
package com.valbetor.jraf.services;

import java.io.Serializable;

public class BimisUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deptMent;
	private String disable;
	private String menuType;
	private int pagesize;
	private String plainPassword;
	private String telephone;
	private String userCode;
	private long userID;
	private String userName;
	private String corpcode;

	public void setDeptMent(int deptMent) {
		this.deptMent = deptMent;
	}

	public void setDisable(String disable) {
		this.disable = disable;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setPlainPassword(String plainPassword) {
		this.plainPassword = plainPassword;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}
}

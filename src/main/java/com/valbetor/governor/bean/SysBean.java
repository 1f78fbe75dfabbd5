package com.valbetor.governor.bean;

import java.io.Serializable;

/**
 * 子系统信息bean
 * 
 */
public class SysBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String cnname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}
}

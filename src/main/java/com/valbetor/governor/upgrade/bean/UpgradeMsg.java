package com.valbetor.governor.upgrade.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 升级(初始化)任务的执行信息.
 */
public class UpgradeMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> upgradeMsg = new ArrayList<String>();	// 执行信息
	private List<String> errorMsg = new ArrayList<String>();	// 错误信息
	private String fileName;	// 升级任务类名
	private String subName;		// 子系统名称
	private String desc;		// 升级任务描述

	public List<String> getUpgradeMsg() {
		return upgradeMsg;
	}

	public void setUpgradeMsg(List<String> upgradeMsg) {
		this.upgradeMsg = upgradeMsg;
	}

	public List<String> getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(List<String> errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

package com.valbetor.governor.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * 系统配置参数信息bean
 * 
 */
public class ConfigBean implements Serializable, XmlAble {

	private String temppath;
	/**
	 * 调试信息开关
	 */
	private String debug;
	/**
	 * 系统名称
	 */
	private String appname;
	private String sitename;
	private String bankpic;
	private String dsprovider;
	/**
	 * 应用日志路经
	 */
	private String applogpath;
	/**
	 * 系统配置文件路经
	 */
	private String systempath;

	public String getTemppath() {
		return temppath;
	}

	public void setTemppath(String temppath) {
		this.temppath = temppath;
	}

	public String getDebug() {
		return debug;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getSitename() {
		return sitename;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	public String getBankpic() {
		return bankpic;
	}

	public void setBankpic(String bankpic) {
		this.bankpic = bankpic;
	}

	public String getDsprovider() {
		return dsprovider;
	}

	public void setDsprovider(String dsprovider) {
		this.dsprovider = dsprovider;
	}

	public String getApplogpath() {
		return applogpath;
	}

	public void setApplogpath(String applogpath) {
		this.applogpath = applogpath;
	}

	public String getSystempath() {
		return systempath;
	}

	public void setSystempath(String systempath) {
		this.systempath = systempath;
	}

	@Override
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}

	@Override
	public Element toXml() throws BimisException {
		return this.toXmlList();
	}

}

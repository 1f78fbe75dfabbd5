package com.valbetor.governor.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * 日志文件信息
 */

public class LogBean implements Serializable, XmlAble {

	/**
	 * 日志名称
	 */
	private String logName;
	/**
	 * 修改日期
	 */
	private String logDate;
	/**
	 * 日志大小
	 */
	private String logSize;
	/**
	 * 日志路经
	 */
	private String logPaht;

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public String getLogSize() {
		return logSize;
	}

	public void setLogSize(String logSize) {
		this.logSize = logSize;
	}

	public String getLogPaht() {
		return logPaht;
	}

	public void setLogPaht(String logPaht) {
		this.logPaht = logPaht;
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

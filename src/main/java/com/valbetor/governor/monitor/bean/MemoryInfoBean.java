/*
 * Holds overall, server and JVM memory figures as strings for serialization and XML output; toXml
 * and toXmlList both build their element by passing this bean to XmlUtil.toXmlList.
 */
package com.valbetor.governor.monitor.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * 内存信息
 */
public class MemoryInfoBean implements Serializable, XmlAble {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Stored as text; this class enforces no unit or numeric format.
	 */
	private String total;//内存总量
	
	private String used;//已用内存
	
	private String free;//内存空闲
	
	private String sTotal;//服务器内存总量
	
	private String sUsed;//服务器已用内存
	
	private String sFree;//服务器内存空闲
	
	/**
	 * The JVM fields sit alongside the overall and server ones and are set separately.
	 */
	private String jMax;//jvm内存设为max
	
	private String jFree;//jvm内存 可以使用
	
	private String jTotal;//jvm内存 返回的是java虚拟机中的内存总量 
	

	/**
	 * The lowercase letter after get and set stays as declared.
	 */
	public String getjTotal() {
		return jTotal;
	}

	public void setjTotal(String jTotal) {
		this.jTotal = jTotal;
	}

	public String getjMax() {
		return jMax;
	}

	public void setjMax(String jMax) {
		this.jMax = jMax;
	}

	public String getjFree() {
		return jFree;
	}

	public void setjFree(String jFree) {
		this.jFree = jFree;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getsTotal() {
		return sTotal;
	}

	public void setsTotal(String sTotal) {
		this.sTotal = sTotal;
	}

	public String getsUsed() {
		return sUsed;
	}

	public void setsUsed(String sUsed) {
		this.sUsed = sUsed;
	}

	public String getsFree() {
		return sFree;
	}

	public void setsFree(String sFree) {
		this.sFree = sFree;
	}


	@Override
	public Element toXmlList() throws BimisException {
		// The element comes from XmlUtil applied to this bean.
		return XmlUtil.toXmlList(this);
	}

	@Override
	public Element toXml() throws BimisException {
		// Returns the same element as toXmlList.
		return this.toXmlList();
	}

}

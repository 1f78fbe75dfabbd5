package com.valbetor.governor.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;

import org.jdom.Element;

/**
 * 列信息类
 *
 */
public class Column implements Serializable, XmlAble {
	private static final long serialVersionUID = 1L;
	private String name;
	private String code;
	private String comment;
	private String defaultValue;
	private String type;
	private String length;
	private String precision;
	private String value;
	private boolean notNull = false; // 非空
	private boolean pkFlag = false; // 主键

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean notNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isPkFlag() {
		return pkFlag;
	}

	public void setPkFlag(boolean pkFlag) {
		this.pkFlag = pkFlag;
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

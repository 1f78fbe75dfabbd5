package com.valbetor.governor.upgrade.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.jdom.Element;

/**
 * 升级历史记录.
 */
@Entity(name = "BdssUpgrHist")
@Table(name = "bdss_upgr_hist")
public class BdssUpgrHist implements Serializable, XmlAble {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "upgrid", length = 64)
	private String upgrid;		// 编号
	@Column(name = "filena", length = 200)
	private String filena;		// 升级文件名称
	@Column(name = "subcod", length = 64)
	private String subcod;		// 子系统
	@Column(name = "vrsion", length = 64)
	private String vrsion;		// 版本
	@Column(name = "upgrst", length = 10)
	private String upgrst;		// 升级状态
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "acctdt")
	private Date acctdt;		// 升级时间
	@Column(name = "usercd", length = 64)
	private String usercd;		// 操作用户

	public String getUpgrid() {
		return upgrid;
	}

	public String getFilena() {
		return filena;
	}

	public String getSubcod() {
		return subcod;
	}

	public String getVrsion() {
		return vrsion;
	}

	public String getUpgrst() {
		return upgrst;
	}

	public Date getAcctdt() {
		return acctdt;
	}

	public String getUsercd() {
		return usercd;
	}

	@Override
	public Element toXmlList() throws BimisException {
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		if (this.acctdt != null) {
			fieldMap.put("acctdt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.acctdt));
		}
		return XmlUtil.toXmlList(this, fieldMap);
	}

	@Override
	public Element toXml() throws BimisException {
		return this.toXmlList();
	}
}

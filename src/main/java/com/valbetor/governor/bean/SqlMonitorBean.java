package com.valbetor.governor.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.jdom.Element;

/**
 * SQL 监控类 <br>
 *
 */
@Entity(name = "SqlMonitorBean")
@javax.persistence.Table(name = "sys_sql_execute_log")
public class SqlMonitorBean implements Serializable, XmlAble  {

    @Id
    @GeneratedValue(generator = "logNoGenerate")
    @GenericGenerator(name = "logNoGenerate", strategy = "com.valbetor.jraf.id.HBNIDGenerator", parameters = {
    		@Parameter(name = "seqname", value = "sys_sql_execute_log"),
            @Parameter(name = "column", value = "LOGNO")})
    @javax.persistence.Column(name = "LOGNO")
	private String logNo;              //编号
	@javax.persistence.Column(name = "CORPCODE")
    private String corpCode;          //法人代码
    @javax.persistence.Column(name = "STARTTIME")
    private Date startTime;          //执行开始时间
    @javax.persistence.Column(name = "ENDTIME")
    private Date endTime;            //执行结束时间
    @javax.persistence.Column(name = "SQLINFO")
    private String sqlInfo;          //SQL语句
    @javax.persistence.Column(name = "SQLPARA")
    private String sqlPara;          //SQL参数
    @javax.persistence.Column(name = "USERCODE")
    private String userCode;         //用户
    @javax.persistence.Column(name = "EFFECTROW")
    private int effectRow;           //影响记录数
    
    private static final long serialVersionUID = 1L;
	public String getLogNo() {
		return logNo;
	}
	public void setLogNo(String logNo) {
		this.logNo = logNo;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public String getSqlInfo() {
		return sqlInfo;
	}
	public void setSqlInfo(String sqlInfo) {
		this.sqlInfo = sqlInfo;
	}
	public String getSqlPara() {
		return sqlPara;
	}
	public void setSqlPara(String sqlPara) {
		this.sqlPara = sqlPara;
	}
	public String getUserCode() {
		return userCode;
	}
	public String getCorpCode() {
		return corpCode;
	}
	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public int getEffectRow() {
		return effectRow;
	}
	public void setEffectRow(int effectRow) {
		this.effectRow = effectRow;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public SqlMonitorBean(String logNo, Date startTime, Date endTime,
			String sqlInfo, String sqlPara, String userCode, int effectRow) {
		super();
		this.logNo = logNo;
		this.startTime = startTime;
		this.endTime = endTime;
		this.sqlInfo = sqlInfo;
		this.sqlPara = sqlPara;
		this.userCode = userCode;
		this.effectRow = effectRow;
	}   
	public SqlMonitorBean(){
		
	}
	@Override
	public Element toXmlList() throws BimisException {
		Map<String,Object> fieldMap = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endTime =  sdf.format(this.endTime);
		String startTime =  sdf.format(this.startTime);
		fieldMap.put("endTime", endTime);
		fieldMap.put("startTime", startTime);
		return XmlUtil.toXmlList(this,fieldMap);
	}
	@Override
	public Element toXml() throws BimisException {
		return this.toXmlList();
	}
   
}

/*
 * Records each SQL statement reported to this JDBMonitor listener into a database log table, and
 * prunes old log rows. init turns a semicolon-separated argument into connection settings and a
 * table name, then builds the insert and delete statements, so it must run before logSql. For
 * every statement, logSql opens a new JDBC connection and reads the settings rows from
 * sys_sql_user_conf. For each row it calls insertLogSql when logflag is "1", and deleteLogSql when
 * deleterate is set. The one connection is shared by both helpers and closed only in logSql's
 * finally block; each helper closes just its own statement.
 */
package com.valbetor.governor.jdbmonitor;

import com.cownew.JDBMonitor.common.IDBListener;
import com.cownew.JDBMonitor.common.LoggerException;
import com.cownew.JDBMonitor.common.LoggerUtils;
import com.cownew.JDBMonitor.common.SQLInfo;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.governor.util.GovernorConstants;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.RandomGUID;
import com.valbetor.jraf.util.StringUtil;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * 将SQL写入数据库
 */
public class DataBaseDBListenerImpl implements IDBListener {

	/**
	 * Target table of the insert and delete statements; init falls back to sys_sql_execute_log
	 * when no value is given.
	 */
	private String logTable;
	
	/**
	 * When empty or null, getConnection uses the URL-only DriverManager call and ignores password.
	 */
	private String user;
	
	private String password;

	private String dbUrl;
	
	/**
	 * Rebuilt by initQuerySql on every logSql call.
	 */
	private String querySQL;
	
	private String insertSQL;
	
	private String deleteSQL;
	
	/**
	 * Starts as GovernorConstants.userCode and is overwritten in logSql by the current
	 * authenticator's code; a value written there remains for later calls that have no
	 * authenticator.
	 */
	private String userCode =GovernorConstants.userCode;
	
	/**
	 * Executions of exactly this SQL, compared ignoring case, are never logged.
	 */
	private static final String bindSql ="select * from pcmc_dept";

	private Log log = new Log(DataBaseDBListenerImpl.class);

	/**
	 * arg的格式：dburl=jdbc:oracle:thin:@localhost:1521:orcl;user=<user>;password=<password>; logTable=sys_sql_execute_log;
	 */
	public void init(String arg) throws LoggerException {
		// Segments are read by position, not by key, so the first four must be dburl, user,
		// password and logTable in that order; a segment without its expected key leaves the field
		// unchanged.
		String[] args=arg.split(";");
		if(args.length<4){
			throw new LoggerException("Invalid argument:" + arg);
		}
		if(args[0].indexOf("dburl=")!=-1){
			// replace strips every occurrence of the key text, and the rest is trimmed.
			dbUrl=args[0].replace("dburl=","").trim();
		}
		if(args[1].indexOf("user=")!=-1){
			user=args[1].replace("user=","").trim();
		}
		if(args[2].indexOf("password=")!=-1){
			password=args[2].replace("password=","").trim();
		}
		if(args[3].indexOf("logTable=")!=-1){
			logTable=args[3].replace("logTable=","").trim();
		}
		if(StringUtil.isObjNullOrEmpty(logTable)){
			logTable="sys_sql_execute_log";
		}
		// dbUrl is required; user, password and logTable may be empty.
		if(StringUtil.isObjNullOrEmpty(dbUrl)){
			throw new LoggerException("Invalid argument:" + arg);
		}
		StringBuffer sbInsertSQL=new StringBuffer();
		sbInsertSQL.append("insert into ").append(logTable).append("(LOGNO,STARTTIME,ENDTIME,SQLINFO,SQLPARA,USERCODE,EFFECTROW,CORPCODE)\n");
		sbInsertSQL.append("values(?,?,?,?,?,?,?,?)");
		this.insertSQL=sbInsertSQL.toString();
		StringBuffer sbDeleteSQL=new StringBuffer();
		// Removes rows whose starttime is at or before the cutoff bound later in deleteLogSql.
		sbDeleteSQL.append("delete from ").append(logTable).append(" where starttime <= ? ");
		this.deleteSQL=sbDeleteSQL.toString();
	}

	/**
	 * 将SQL的信息写入数据库中
	 */
	public void logSql(SQLInfo info) throws LoggerException {
		Connection connection = null;
		PreparedStatement logStatement = null;
		ResultSet rs = null;
		UserAuthenticator ua = UserAuthenticator.currentAuthenticator();
		if (!StringUtil.isObjNullOrEmpty(ua)) {
			userCode = ua.getUserCode();
		}
		try{
			initQuerySql();
			connection=getConnection();
			logStatement=connection.prepareStatement(querySQL);
			rs=logStatement.executeQuery();
			// Each settings row acts on its own, so two matching rows insert the same statement
			// twice and may each delete.
			while (rs.next()) {
				//执行插入日志操作
				if(rs.getString("logflag").equals("1")){
					insertLogSql(info, connection);
				}
				/**
				 * 判断是否定期执行删除日志操作
				 */
				String deleteRate=null;
				deleteRate=rs.getString("deleterate");
				if(!StringUtil.isObjNullOrEmpty(deleteRate)){
					Calendar cal=Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					// The cutoff is now minus the configured amount, on the 12-hour HOUR field; at
					// 3 PM, "5h" sets HOUR to -2, which the lenient Calendar normalises to 10 AM.
					if(deleteRate.indexOf("h")!=-1){
						int deleteHoursCount=Integer.parseInt(deleteRate.replace("h", "").trim());
						cal.set(Calendar.HOUR, cal.get(Calendar.HOUR)-deleteHoursCount);//12小时制的小时数
					}
					// A non-empty value with neither letter keeps the cutoff at the current time.
					if(deleteRate.indexOf("d")!=-1){
						int deleteDaysCount=Integer.parseInt(deleteRate.replace("d", "").trim());
						cal.set(Calendar.DATE, cal.get(Calendar.DATE)-deleteDaysCount);
					}
					Timestamp timestamp=new Timestamp(cal.getTimeInMillis());
					deleteLogSql(timestamp,connection);
				}	
			}
		}catch (NumberFormatException e) {
			log.logError("数字格式化异常", e);
		}catch (SQLException e) {
			log.logError(e);
		}  finally {
			// The connection opened above is released only here.
			closeConnect(connection, logStatement, rs);
		}
	}
	
	
	/**
	 * 
	 * 设置查询的SQL语句
	 */
	public void initQuerySql(){
		StringBuffer sbQuerySQL=new StringBuffer();
		// Filters on the constant GovernorConstants.userCode, not on the userCode field set in
		// logSql.
		sbQuerySQL.append("select logflag,deleterate from sys_sql_user_conf where usercode = '"+GovernorConstants.userCode+"'");
		this.querySQL=sbQuerySQL.toString();
	}
	
	/**
	 * 删除日志
	 * @param timestamp
	 * @param connection
	 * @throws LoggerException
	 */
	public void deleteLogSql(Timestamp timestamp,Connection connection) throws LoggerException{
		PreparedStatement logStatement=null;
		try {
			logStatement=connection.prepareStatement(deleteSQL);
			logStatement.setTimestamp(1, timestamp);
			logStatement.execute();
		} catch (SQLException e) {
			log.logError(e);
			throw LoggerUtils.toLoggerException(e);
		}finally{
			// Only the statement is closed; the caller still owns the connection.
			closeConnect(null, logStatement, null);
		}
	}
	
	/**
	 * 连接数据库
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException{
		Connection connection = null;
		if (user != null && user.trim().length() > 0) {
			connection = DriverManager.getConnection(dbUrl, user, password);
		} else {
			connection = DriverManager.getConnection(dbUrl);
		}
		return connection;
	}
	
	/**
	 * 插入日志
	 * @param info
	 * @param connection
	 * @throws LoggerException
	 */
	public void insertLogSql(SQLInfo info,Connection connection) throws LoggerException{
		PreparedStatement logStatement=null;
		/*
		 * bindSql 不监控连接是否有效时的sql
		 */
		if(bindSql.equalsIgnoreCase(info.getSql())){
			return;
		}
		try{
			logStatement=connection.prepareStatement(insertSQL);
			RandomGUID randomGUID=new RandomGUID();
			logStatement.setString(1, randomGUID.toString());//LOGNO 设置随机数
			logStatement.setTimestamp(2, info.getBeginTime());//STARTTIME
			logStatement.setTimestamp(3, info.getEndTime());//ENDTIME
			String sql=info.getSql();//SQLINFO
			// Null or empty text becomes two spaces, so the character stream always has a positive
			// length.
			if(sql==null||sql.length()<=0){
				sql="  ";
			}
			logStatement.setCharacterStream(4, new StringReader(sql), sql.length());
			String params=info.parameterToString();//SQLPARA
			if(params==null||params.length()<=0){
				params="  ";
			}
			logStatement.setCharacterStream(5, new StringReader(params), params.length());
			logStatement.setString(6, userCode);//USERCODE
			// EFFECTROW is always written as 0.
			logStatement.setInt(7, 0);//EFFECTROW 
			logStatement.setString(8, SysConstants.DEFAULT_CORPCORD);//CORPCODE
			logStatement.execute();
		}catch (SQLException e) {
			log.logError(e);
			throw LoggerUtils.toLoggerException(e);
		}finally{
			closeConnect(null, logStatement, null);
		}
	}

	/**
	 * 关闭所有的连接
	 * @param connection    数据库连接
	 * @param logStatement  预编译的语句
	 * @param rs            结果集
	 */
	public void closeConnect(Connection connection,PreparedStatement logStatement,ResultSet rs){
		// Closes in reverse order of creation; one close failing skips the later ones, and the
		// error is only logged.
		try {
			if (null != rs) {
				rs.close();
			}
			if (null != logStatement) {
				logStatement.close();
			}
			if (null != connection) {
				connection.close();
			}
		} catch (SQLException e) {
			log.logError(e);
		}
	}


	/**
	 * Nothing to release, since logSql opens and closes its connection on every call.
	 */
	public void close() throws LoggerException {
	}

}

/*
 * Builds database tables and their starting rows from a list of Table descriptions, running
 * everything over one JDBC connection drawn from a CommonDao session. createTable gets the
 * connection and drops the tables unless DBFactory.saveOriginalTable is set. It then turns each
 * table into a CREATE TABLE statement plus separate comment statements through generateTableSql
 * and getColsSql, runs them in order, and closes the connection. insertData begins a transaction
 * and empties flagged tables, then has generateDataSql build and run one parameterised INSERT per
 * data row, converting each cell with getDataValue. The column type map is static, loaded once
 * from the current database type and shared by every instance and subclass.
 */
package com.valbetor.governor.data.impl;

import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.governor.bean.Column;
import com.valbetor.governor.bean.Table;
import com.valbetor.governor.data.DBFactory;
import com.valbetor.governor.data.DCSQLException;
import com.valbetor.governor.data.DbJdbcDataType;
import com.valbetor.governor.data.dataInterface.InitializedData;
import com.valbetor.governor.util.DBTool;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.SqlTypes;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InitDataBase implements InitializedData<Table>{

	private Logger log = Logger.getLogger(InitDataBase.class);
	/**
	 * Each instance opens its own session when constructed; setConn() takes the connection from
	 * it, and insertData's transaction calls go through it.
	 */
	protected CommonDao commonDao = new CommonDao(JrafSessionFactory.getInstance()
			.openSession());
	
	/**
	 * The execute, drop and delete methods use this without a null check, so setConn must have run
	 * first; createTable and insertData set it themselves and close it in their finally blocks.
	 */
	protected Connection conn = null;

	/**
	 * Keyed by the trimmed Column.getType text; the value is the type name written into CREATE
	 * TABLE, and an unknown key fails table generation.
	 */
	protected static Map<String, String> columnTypeRelMap;
	
	static {
		// 按当前数据库类型加载列类型映射关系
		columnTypeRelMap = DBFactory.getColumnTypeRelMap(DBTool.getDBType());
	}

	public void setCommonDao(CommonDao commonDao){
		this.commonDao = commonDao;
	}
	
	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}
	/**
	 * 获取conn
	 */
	public void setConn(){
		// A connection injected through setConn(Connection) is kept, because a fetch happens only
		// when none is held.
		if(this.conn == null && this.commonDao != null){
			this.conn = this.commonDao.getSqlSession().getConnection();
		}
	}
	/**
	 * 关闭conn
	 * @throws SQLException 
	 */
	public void closeConn() throws SQLException {
		if(this.conn != null){
			this.conn.close();
			// Clearing the field lets the next setConn() fetch a fresh connection instead of
			// reusing a closed one.
			this.conn = null;
		}
	}

	public static Map<String, String> getColumnTypeRelMap() {
		return columnTypeRelMap;
	}

	public static void setColumnTypeRelMap(Map<String, String> columnTypeRelMap) {
		InitDataBase.columnTypeRelMap = columnTypeRelMap;
	}
	
	/***
	 * 执行sql
	 * 
	 * @param sql
	 * @param bindVal
	 * @throws SQLException 
	 */
	public void executeSql(String sql, Object... bindVal) throws SQLException{
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			if (bindVal != null) {
				for (int i = 0; i < bindVal.length; i++) {
					// A null bind has no class to derive a type from, so it is sent as VARCHAR
					// null; JDBC placeholders are 1-based, hence i + 1.
					int sqlType = Types.VARCHAR;
					if(null != bindVal[i]){
						sqlType = SqlTypes.getSQLType(bindVal[i].getClass());
					}
					SqlTypes.setObject(ps, i + 1, bindVal[i], sqlType);
				}
			}
			// SQL failures are logged and rethrown, while an error from close in finally is
			// swallowed so it cannot replace the original exception.
			ps.execute();
		}catch(SQLException e){
			log.error("\u64cd\u4f5c\u5931\u8d25");
			throw e;
		}finally {
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) {
					
				}
		}
	}
	/***
	 * 执行initDB生成并解析好的Sql语句
	 * @param sqlList
	 * @throws SQLException
	 * @throws BimisException 
	 */
	private void executeSql(List<String> sqlList) throws SQLException,
			BimisException {

		Statement statement = null;
		try {
			// All statements run in list order on one Statement, so later statements such as
			// column comments see the tables created by earlier ones.
			statement = conn.createStatement();
			for (String sql : sqlList) {
				log.info("sql:" + sql);
				try {
					statement.execute(sql);
				} catch (SQLException ex) {
					// Only a message starting with ORA-00955 is skipped and the loop continues;
					// any other failure stops the batch with a new SQLException whose message
					// holds the failing statement text.
					if (ex.getMessage().toUpperCase().startsWith("ORA-00955")) {
						// 表已经存在
						log.error("SQL\u6267\u884c\u9519\u8bef");
						continue;
					} else {
						log.error("SQL\u6267\u884c\u9519\u8bef");
						throw new SQLException("_\u51fa\u9519SQL\u8be6\u60c5:" + sql);
					}
				}
			}
		} catch (SQLException ex) {
			log.error("SQL\u6267\u884c\u9519\u8bef");
			// Any failure, including the rewrapped one above, is rolled back through commonDao and
			// rethrown, and the Statement is still closed in finally.
			commonDao.rollBack();
			throw ex;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

	}
	/***
	 * 删除表,单张表删除失败时只记录日志
	 * 
	 * @param dataList
	 * @throws SQLException
	 */
	public void dropTable(List<Table> dataList) throws SQLException {
		String tableName = "";
		Statement statement = null;
		try {
			statement = conn.createStatement();
			// Each drop is tried on its own: a name that fails isLegalDBTableName is skipped
			// silently, and a failing drop is only logged, so one absent table does not stop the
			// rest.
			for (Table table : dataList) {
				tableName = table.getTableName();
				try {
					if (PublicValidateUtil.isLegalDBTableName(tableName)) {
						String dropTable = "DROP TABLE  " + tableName;
						statement.execute(dropTable);
						log.info("sql:" + dropTable);
					}

				} catch (Exception e) {
					log.error("\u5220\u9664\u5931\u8d25\u8868");
				}
			}
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}
	/***
	 * 获取Jdbc的正确类型
	 * @param value
	 * @param type
	 */
	protected Object getDataValue(String value, String type)
			throws DCSQLException {
		DbJdbcDataType jdbcType = null;
		try {
			// The trimmed type must match a DbJdbcDataType constant name exactly; an unknown name
			// becomes DCSQLException, which generateDataSql rewraps with the table name.
			jdbcType = Enum.valueOf(DbJdbcDataType.class, type.trim());
		} catch (IllegalArgumentException e) {
			throw new DCSQLException();
		}
		if (StringUtil.isNullOrEmpty(value) || StringUtil.isNullOrEmpty(type)) {
			return null;
		}
		// The text is converted by type, e.g. INTEGER "42" gives Integer 42, DECIMAL "3.50" gives
		// BigDecimal 3.50, DATE "2020-01-31" gives java.sql.Date; malformed text throws
		// IllegalArgumentException, and BLOB yields null.
		switch (jdbcType) {
		case CHAR:
		case STRING:
			return value;
		case INTEGER:
			return Integer.valueOf(value);
		case DECIMAL:
			return new BigDecimal(value);
		case DATE:
			return java.sql.Date.valueOf(value);
		case TIMESTAMP:
			return java.sql.Timestamp.valueOf(value);
		case BLOB:
			return null;
		}
		return null;
	}
	/**
	 * 删除表中初始化的数据
	 * 
	 * @param dataList
	 * @throws SQLException
	 */
	protected void deleteTableData(List<Table> dataList) throws SQLException {
		// With saveOriginalData set, nothing is deleted and inserted rows are added to whatever
		// the tables already hold.
		if(DBFactory.saveOriginalData){
			return;
		}
		Statement statement = null;
		String tableName = ""; 
		try{
			statement = conn.createStatement();
			for (Table table : dataList) {
				tableName = table.getTableName();
				// Only tables flagged isIfDeleteOData with a non-empty, legal name are emptied; a
				// failure stops the loop and reaches insertData, which rolls back.
				if (table.isIfDeleteOData()
						&& !StringUtil.isNullOrEmpty(tableName)) {
					if (PublicValidateUtil.isLegalDBTableName(tableName)) {
						String deleteSql = "delete " + " from " + tableName
								;
						statement.execute(deleteSql);
						log.info("delSql:" + deleteSql);
					}
				}

			}
		}catch(SQLException e){
			log.error("\u64cd\u4f5c\u5931\u8d25");
			throw e;
		}finally{
			if(statement != null){
				statement.close();
			}
		}
	}
	/**
	 * 检查创建表脚本的生成
	 * 
	 * @param data
	 * @return
	 * @throws DCSQLException 
	 */
	@Override
	public List<String> generateTableSql(List<Table> data) throws DCSQLException {
		// Each table yields a CREATE TABLE, then one comment-on-table statement, then one
		// comment-on-column per column; quotes in comments are doubled, e.g. It's becomes 'It''s'.
		List<String> lists = new ArrayList<String>();
		int length = data == null ? 0 : data.size();
		String tableName = "";
		String tableComment = "";
		StringBuilder primaryKey;
		Column[] cols;
		for (int i = 0; i < length; i++) {
			Table table = data.get(i);
			tableName = table.getTableName();
			tableComment = table.getComment();
			cols = table.getCols(); //获取到每一列的属性
			// 主键约束
			primaryKey = new StringBuilder("constraint ").append(tableName)
					.append("  ").append(" primary key(");
			StringBuilder sb = new StringBuilder("CREATE TABLE ");
			sb.append(tableName).append("(");
			String ret = "";
			try{
			ret=  getColsSql(sb, cols, primaryKey);//创建表的列信息
			}catch(DCSQLException e){
				String errorMessage = "\u8868(sheet)"+tableName+"_"+e.getMessage();
				log.error(errorMessage);
				throw new DCSQLException(errorMessage);
			}
			// getColsSql returns "continue" only when nothing was appended for any column, so such
			// a table yields no statements at all.
			if("continue".equals(ret)){
				log.warn("\u8868(sheet)"+tableName+"\u4e3a\u7a7a ");
				// 跳过空表创建，不影响其他表的创建
				continue;
			}
			// primaryKey is either a full clause such as "constraint T primary key(A,B) " or was
			// emptied by getColsSql, which then removed the last column's comma itself.
			sb.append(primaryKey);
			sb.append(")");
			lists.add(sb.toString());

			StringBuffer commentTable = new StringBuffer();
			commentTable.append(" comment on table ").append(tableName)
					.append(" is ").append("'").append(tableComment == null ? "" : tableComment.replace("'", "''")).append("'");
			lists.add(commentTable.toString());

			for (int j = 0; j < cols.length; j++) {

				StringBuffer commentColumn = new StringBuffer();

				commentColumn.append(" comment on column ")
						.append(tableName).append(".").append(cols[j].getName())
						.append(" is ").append("'").append(cols[j].getComment() == null ? "" : cols[j].getComment().replace("'", "''")).append("'");
				lists.add(commentColumn.toString());
			}
		}

		return lists;
	}
	/***
	 * Description 创建每列的信息
	 * @param sb
	 * @param cols
	 * @param primaryKey
	 * @return 默认""表示表不为空，"continue"表示表为空
	 */
	protected String getColsSql(StringBuilder sb, Column[] cols,
			StringBuilder primaryKey) throws DCSQLException {
		// Each column is appended as name, mapped type, optional (length,precision), DEFAULT, NOT
		// NULL and a trailing comma; e.g. length "10" with precision "2" gives (10,2), precision
		// "0" gives (10), no length gives no parentheses.
		for (int j = 0; j < cols.length; j++) {
			sb.append(cols[j].getName()).append(" ");
			String colType = cols[j].getType();
			if(StringUtil.isNullOrEmpty(colType)){
				throw new DCSQLException("\u5217:"+cols[j].getName()+"\u7684\u7c7b\u578b:"+colType+"-\u4e0d\u80fd\u4e3a\u7a7a");
			}
			String dbType = columnTypeRelMap.get(colType.trim());
			if (dbType == null) {
				throw new DCSQLException("\u5217:" + cols[j].getName() + "\u7684\u7c7b\u578b:"
						+ colType + "-\u627e\u4e0d\u5230\u5bf9\u5e94\u5173\u7cfb\uff0c\u8bf7\u68c0\u67e5\u6620\u5c04\u5173\u7cfb");
			}
			sb.append(dbType);
			if (!StringUtil.isNullOrEmpty(cols[j].getLength())) {
				// 这里为了兼容日期和Blob格式，允许没有长度信息
				sb.append("(").append(cols[j].getLength());
				String precision = cols[j].getPrecision();
				if (!StringUtil.isNullOrEmpty(precision)
						&& !"0".equals(precision)) {
					sb.append(",").append(cols[j].getPrecision());
				}
				sb.append(")");
			}
			String defaultValue = cols[j].getDefaultValue();
			if (!StringUtil.isNullOrEmpty(defaultValue)) {
				sb.append(" DEFAULT  ");
				// For STRING columns the default is quoted with inner quotes doubled, e.g. O'Brien
				// becomes 'O''Brien', and a value whose trimmed form starts with a quote is
				// rejected; other types append the default unquoted.
				if (DbJdbcDataType.STRING.name().equals(colType)) {
					//这里当默认值为字符串的时候需要两个单引号包裹
					//默认值本身以单引号开头时视为含有特殊字符
					if(defaultValue.trim().indexOf("'") == 0){
						throw new DCSQLException(cols[j].getName()+"\u7684\u9ed8\u8ba4\u503c:"+defaultValue+"-\u542b\u6709\u7279\u6b8a\u5b57\u7b26");
					}
					sb.append("'").append(defaultValue.replace("'", "''")).append("'");
				} else {
					sb.append(cols[j].getDefaultValue());
				}
			}
			if (cols[j].notNull()) {
				sb.append(" NOT NULL");
			}
			if (cols[j].isPkFlag()) {
				primaryKey.append(cols[j].getName() + ",");
			}
			sb.append(",");
		}
		int index = 0;
		// primaryKey always starts with "constraint ", so a comma index above 0 means at least one
		// key column was added; the last column's comma is then kept to separate the constraint
		// clause, e.g. keys A and B give "primary key(A,B) ".
		if ((index = primaryKey.lastIndexOf(",")) > 0) {
			primaryKey.deleteCharAt(index);
			primaryKey.append(") ");
		} else {
			primaryKey.delete(0, primaryKey.length());
			if (sb.lastIndexOf(",") < 0) {
				return "continue"; // 这里默认"" ，"continue"表示 表为空,其他报异常
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		return "";
	}
	/**
	 * 生成建表的Sql并执行
	 */
	@Override
	public int createTable(List<Table> dataList) throws DCSQLException, SQLException, BimisException {
		// The connection is closed in finally even when generation or execution fails; the method
		// returns 0 whatever happened.
		setConn();
		try{
			if(!DBFactory.saveOriginalTable){
				dropTable(dataList);
			}
			List<String> sqlList = generateTableSql(dataList);
			executeSql(sqlList);
		}finally{
			closeConn();
		}
		return 0;
	}
	/**
	 * 插入数据
	 * 
	 * @param dataList
	 */
	@Override
	public int insertData(List<Table> dataList) throws SQLException,DCSQLException,BimisException {
		// status becomes 1 only after commit, so the finally block rolls back on every other path,
		// including DCSQLException and IllegalArgumentException, which have no catch here.
		int status = 0;
		setConn();
		// One list serves as the parameter buffer for all tables; generateDataSql clears it before
		// each row.
		List<Object> data = new ArrayList<Object>();
		try {
			commonDao.beginTransaction();
			deleteTableData(dataList);
			for (Table table : dataList) {
				generateDataSql(table, data);
			}
			commonDao.commitTransaction();
			status = 1;
		}catch(SQLException e){
			
			commonDao.rollBack();
			log.error("\u64cd\u4f5c\u5931\u8d25");
			throw e;
		}catch(BimisException e){
			log.error("\u64cd\u4f5c\u5931\u8d25");
			throw e;
		}finally{
			if(status == 0){//未提交时回滚
				commonDao.rollBack();
			}
			closeConn();
		}
		return status;
	}

	@Override
	public List<String> generateTableSql(Table t) {
		return null;
	}
	/**
	 * 保存表中的数据
	 */
	@Override
	public int generateDataSql(Table table, List<Object> data) throws DCSQLException,SQLException {
		// Each entry of getColumnData is one row; e.g. cells A="1", B="" and C="null" give INSERT
		// INTO T(A)VALUES(?) bound to Integer 1 if A is INTEGER, and a table with an empty name
		// inserts nothing.
		StringBuffer sqlPreFix = null; // 插入sqlPrefix
		StringBuffer sqlValFix = null;
		List<Column> colList = null;
		String columnValue = "";
		String tableName = table.getTableName();
		if(!StringUtil.isNullOrEmpty(tableName)){
			List<List<Column>> columnList = table.getColumnData();
			Iterator<List<Column>> it = columnList.iterator();
			while(it.hasNext()){
				colList = it.next();
				sqlPreFix = new StringBuffer();
				sqlValFix = new StringBuffer();
				sqlPreFix.append("INSERT INTO ").append(tableName).append("(");
				sqlValFix.append("VALUES(");
				data.clear();
				for(Column column : colList){
					columnValue = column.getValue();
					if(StringUtil.isNullOrEmpty(columnValue)){//这里sql里面不可以传null值，可以直接忽略该列赋值，让给列赋值为null
						continue;
					}
					if("null".equalsIgnoreCase(columnValue)){//忽略值为"null"的列，执行后数据库最终值还是null
						continue;
					}
					sqlPreFix.append(column.getName()).append(",");
					sqlValFix.append("?").append(",");
					try{
					data.add(getDataValue(column.getValue(), column.getType()));
					}catch(IllegalArgumentException e){
						
						// Conversion errors are rewrapped with table, column and value; the
						// DCSQLException rewrap keeps only the table name and type.
						throw new IllegalArgumentException("\u8868(sheet)"+tableName+"\u5217"+column.getName()+"_\u503c\u4e3a:"+column.getValue()+"\u683c\u5f0f\u5339\u914d\u9519\u8bef---\u51fa\u9519\u8be6\u60c5"+e.getMessage());
						
					}catch(DCSQLException e){
						throw new DCSQLException("\u8868(sheet)"+tableName+"_\u7c7b\u578b\u4e3a:"+column.getType()+"\u627e\u4e0d\u5230\u5bf9\u5e94\u7684\u5339\u914d\u7c7b\u578b");
					}
					
				}
				// A row whose cells are all empty or "null" adds no parameter, so it is skipped
				// before the trailing commas are trimmed.
				if(data.isEmpty()){//整行的列都为空或null时不插入该行
					continue;
				}
				// Removing the final character strips the comma left by the last appended column
				// from both halves; it is reached only when at least one column was added.
				sqlPreFix.deleteCharAt(sqlPreFix.length() - 1).append(")");// 删除最后一个,
																			// 添加)
				sqlValFix.deleteCharAt(sqlValFix.length() - 1).append(")");
				sqlPreFix.append(sqlValFix);// 合并两个部分
				log.info("sql:" + sqlPreFix.toString());
				log.info("parameter:" + data);
				executeSql(sqlPreFix.toString(), data.toArray());
			}
		}
		return 0;
	}

}

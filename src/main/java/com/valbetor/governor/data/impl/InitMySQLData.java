/*
 * Replaces the base class's table DDL with one statement per table that puts each column comment
 * inline and the table comment in a trailing comment= clause, so no separate comment statements
 * are produced. Dropping, statement execution and row inserts are inherited unchanged. The column
 * text still comes from the shared static type map, so unknown or empty column types fail the same
 * way as in the base class.
 */
package com.valbetor.governor.data.impl;

import com.valbetor.governor.bean.Column;
import com.valbetor.governor.bean.Table;
import com.valbetor.governor.data.DCSQLException;
import com.valbetor.governor.data.DbJdbcDataType;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class InitMySQLData extends InitDataBase{

	@Override
	public List<String> generateTableSql(List<Table> data) throws DCSQLException {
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

			cols = table.getCols(); 
			// The constraint name is the table name with "pkCstt" appended, e.g. ORDERSpkCstt for
			// table ORDERS.
			primaryKey = new StringBuilder("constraint ").append(tableName).append("pkCstt ")
					 .append(" primary key(");
			StringBuilder sb = new StringBuilder("CREATE TABLE ");
			sb.append(tableName).append("(");
			// The "continue" result is ignored here, so a table without columns still gets a
			// statement, and a DCSQLException propagates without the table name added.
			getColsSql(sb, cols, primaryKey);
			sb.append(primaryKey);
			// The statement ends with a semicolon after the table comment, e.g. "...primary
			// key(ID)  )comment='Orders';", with quotes in the comment doubled.
			sb.append(" )comment=").append("'").append(tableComment == null ? "" : tableComment.replace("'", "''")).append("'").append(";");
			
			lists.add(sb.toString());
		}

		return lists;
	}
	
	@Override
	protected String getColsSql(StringBuilder sb, Column[] cols,
			StringBuilder primaryKey) throws DCSQLException {
		for (int j = 0; j < cols.length; j++) {
			sb.append(cols[j].getName()).append(" ");
			String colType = cols[j].getType();
			if (StringUtil.isNullOrEmpty(colType)) {
				throw new DCSQLException("\u5217:" + cols[j].getName() + "\u7684\u7c7b\u578b:"
						+ colType + "-\u4e0d\u80fd\u4e3a\u7a7a");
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
				
				
				if (DbJdbcDataType.STRING.name().equals(colType)) {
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
			// The column comment goes after NOT NULL inside the column definition, quotes doubled,
			// and before the key check and the separating comma.
			sb.append(" comment ").append("'").append(cols[j].getComment() == null ? "" : cols[j].getComment().replace("'", "''")).append("' ");
			if (cols[j].isPkFlag()) {
				primaryKey.append(cols[j].getName() + ",");
			}
			sb.append(",");
		}
		int index = 0;
		// This works as in the base class: key columns keep the last column's comma for the
		// constraint clause, and no key columns clear the clause and remove that comma.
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
}

/*
 * Keeps one shared JDBC connection to the "valbetor.database" source, reopening it when missing or
 * closed, and opens MyBatis sessions through JrafSessionFactory.
 */
package com.valbetor.governor.util;

import com.valbetor.jraf.db.DBConnection;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.Log;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.ibatis.session.SqlSession;

/**
 * Sql 数据库操作使用的数据库连接
 *
 */
public class DbConnection {
	private static Connection conn = null;

	private static Log log = new Log(DbConnection.class);

	/**
	 * On SQLException the error is logged and the old connection, possibly null or closed, is
	 * returned; synchronization keeps callers from opening two at once.
	 */
	public static synchronized Connection getConnection() {
		try {
			if (conn == null || conn.isClosed()) {
				conn = DBConnection.getConnection("valbetor.database");
			}
		} catch (SQLException e) {
			log.logError(e.getMessage());
		} 
		return conn;
	}
	public static SqlSession getMyBatisSession(){
		JrafSession bs = JrafSessionFactory.getInstance().openSession();
		return bs.getSqlsession();
	}
}

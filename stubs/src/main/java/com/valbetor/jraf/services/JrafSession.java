/* Stand-in for the JRAF framework: the unit of work bound to a thread. It takes one pooled connection
 * (Proxool pool valbetor.database, not auto-commit) when first needed; MyBatis and Hibernate sessions
 * work on that same connection, so one commit or rollback covers all three.
 */
package com.valbetor.jraf.services;

import com.valbetor.jraf.db.DBConnection;
import com.valbetor.jraf.framework.DAOModule;
import com.valbetor.jraf.util.Log;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.ibatis.session.SqlSession;
import org.hibernate.Session;

public class JrafSession {

	public static final String POOL = "valbetor.database";

	private static final ThreadLocal<JrafSession> CURRENT = new ThreadLocal<JrafSession>();

	private static Log log = new Log(JrafSession.class);

	private Connection conn;
	private SqlSession sqlSession;
	private Session hbSession;

	JrafSession() {
	}

	/** 当前线程绑定的会话, 没有返回null */
	public static JrafSession getCurrentRootSession() {
		return CURRENT.get();
	}

	static void bind(JrafSession session) {
		CURRENT.set(session);
	}

	/** 会话连接, 首次使用或已关闭时从连接池获取 */
	public Connection getConnection() {
		try {
			if (conn == null || conn.isClosed()) {
				sqlSession = null;
				hbSession = null;
				conn = DBConnection.getConnection(POOL);
				conn.setAutoCommit(false);
			}
			return conn;
		} catch (SQLException e) {
			throw new IllegalStateException("获取数据库连接失败: " + e.getMessage(), e);
		}
	}

	/** 基于会话连接的MyBatis会话 */
	public SqlSession getSqlsession() {
		Connection c = getConnection();
		if (sqlSession == null) {
			sqlSession = DAOModule.getInstance().getSqlSessionFactory().openSession(c);
		}
		return sqlSession;
	}

	/** 基于会话连接的Hibernate会话 */
	public Session getHibernateSession() {
		Connection c = getConnection();
		if (hbSession == null) {
			try {
				hbSession = DAOModule.getInstance().getHibernateSessionFactory().openSession(c);
				// 开启事务, 使查询能看到之前保存的数据
				hbSession.beginTransaction();
			} catch (Exception e) {
				throw new IllegalStateException("Hibernate初始化失败: " + e.getMessage(), e);
			}
		}
		return hbSession;
	}

	public void commit() throws SQLException {
		if (conn == null || conn.isClosed()) {
			return;
		}
		if (hbSession != null && hbSession.isOpen()) {
			hbSession.flush();
		}
		if (sqlSession != null) {
			sqlSession.commit(true);
		}
		conn.commit();
	}

	public void rollback() throws SQLException {
		if (conn == null || conn.isClosed()) {
			return;
		}
		if (hbSession != null && hbSession.isOpen()) {
			hbSession.clear();
		}
		if (sqlSession != null) {
			sqlSession.rollback(true);
		}
		conn.rollback();
	}

	/** 回滚未提交的操作(有连接时) */
	public void rollbackIfExist() {
		try {
			rollback();
		} catch (SQLException e) {
			log.logError("回滚失败", e);
		}
	}

	/** 回滚未提交的操作, 归还连接并解除线程绑定 */
	public void close() {
		rollbackIfExist();
		try {
			if (hbSession != null && hbSession.isOpen()) {
				hbSession.close();
			}
			if (sqlSession != null) {
				sqlSession.close();
			}
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (Exception e) {
			log.logError("关闭会话失败", e);
		}
		hbSession = null;
		sqlSession = null;
		conn = null;
		if (CURRENT.get() == this) {
			CURRENT.remove();
		}
	}
}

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

	/** The session bound to this thread, or null. */
	public static JrafSession getCurrentRootSession() {
		return CURRENT.get();
	}

	static void bind(JrafSession session) {
		CURRENT.set(session);
	}

	/** The session's connection (taken from the pool when first needed, or again after someone closed it). */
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

	/** A MyBatis session on the session's connection. */
	public SqlSession getSqlsession() {
		Connection c = getConnection();
		if (sqlSession == null) {
			sqlSession = DAOModule.getInstance().getSqlSessionFactory().openSession(c);
		}
		return sqlSession;
	}

	/** A Hibernate session on the session's connection. */
	public Session getHibernateSession() {
		Connection c = getConnection();
		if (hbSession == null) {
			try {
				hbSession = DAOModule.getInstance().getHibernateSessionFactory().openSession(c);
				// marks the work as transactional, so that queries see what was saved before them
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

	/** Rolls back what has not been committed, if the session has a connection. */
	public void rollbackIfExist() {
		try {
			rollback();
		} catch (SQLException e) {
			log.logError("回滚失败", e);
		}
	}

	/** Rolls back what is not committed, gives the connection back and unbinds the session from the thread. */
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

package com.valbetor.governor.upgrade.util;

import com.valbetor.governor.util.DBType;
import com.valbetor.governor.util.FileHelper;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 升级及初始化脚本的辅助方法.
 */
public class UpgradeHelper {

	private static Log log = new Log(UpgradeHelper.class);

	/**
	 * 取得本系统的数据库类型(suncrs_config.properties 中的 dbType).
	 * @return 数据库类型.
	 */
	public static DBType getDBType() {
		String dbType = FileHelper.getPropertyValue(FileUtil.getHomePath() + "suncrs_config.properties", "dbType");
		if (dbType == null) {
			throw new IllegalStateException("suncrs_config.properties中没有dbType");
		}
		return DBType.valueOf(dbType.trim().toUpperCase());
	}

	/**
	 * 执行SQL脚本文件: 语句以行尾的";"结束, "--"开头的行为注释, 全部执行后提交.
	 * @param conn 数据库连接.
	 * @param path 脚本文件路径.
	 * @throws Exception 执行失败时, 消息中带出错的语句.
	 */
	public static void ExecuteSQLScriptfile(Connection conn, String path) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith("--")) {
					continue;
				}
				if (trimmed.endsWith(";")) {
					sql.append(trimmed.substring(0, trimmed.length() - 1));
					execute(stmt, sql.toString());
					sql.setLength(0);
				} else {
					sql.append(line).append("\n");
				}
			}
			if (sql.toString().trim().length() > 0) {
				execute(stmt, sql.toString());
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			try {
				if (!conn.getAutoCommit()) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				log.logError(ex.getMessage());
			}
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			reader.close();
		}
	}

	private static void execute(Statement stmt, String sql) throws SQLException {
		if (sql.trim().length() == 0) {
			return;
		}
		try {
			stmt.execute(sql);
		} catch (SQLException e) {
			log.logError("SQL执行错误: " + sql);
			throw new SQLException(e.getMessage() + " SQL: " + sql, e.getSQLState(), e.getErrorCode(), e);
		}
	}
}

/* Stand-in for the JRAF framework: chooses the data source provider; the stand-in has the Proxool one only. */
package com.valbetor.jraf.db.ds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ProviderFactory {

	public static final String PROXOOL = "com.valbetor.jraf.db.ds.ProxoolDataSource";

	private static final ProviderFactory INSTANCE = new ProviderFactory();

	private volatile String defaultProviderClazz = PROXOOL;

	public static ProviderFactory getInstance() {
		return INSTANCE;
	}

	public void setDefaultProviderClazz(String clazz) {
		defaultProviderClazz = clazz;
	}

	/** 从默认数据源取指定连接池的连接 */
	public Connection getConnection(String alias) throws SQLException {
		if (!PROXOOL.equals(defaultProviderClazz)) {
			throw new SQLException("不支持的数据源配置方式" + defaultProviderClazz);
		}
		try {
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		return DriverManager.getConnection("proxool." + alias);
	}
}

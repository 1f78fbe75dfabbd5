/* Stand-in for the JRAF framework: a connection of a named data source pool (proxool-config.xml alias). */
package com.valbetor.jraf.db;

import com.valbetor.jraf.db.ds.ProviderFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class DBConnection {

	public static Connection getConnection(String alias) throws SQLException {
		return ProviderFactory.getInstance().getConnection(alias);
	}
}

/* Stand-in for the JRAF framework: Hibernate id generator over the table seq_block (name, idx, colname):
 * the row named by the parameter seqname holds the next id; the parameter column names the key column.
 */
package com.valbetor.jraf.id;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

public class HBNIDGenerator implements IdentifierGenerator, Configurable {

	private String seqname;
	private String column;
	private Class<?> idClass;

	public void configure(Type type, Properties params, Dialect d) {
		seqname = params.getProperty("seqname");
		column = params.getProperty("column");
		idClass = type.getReturnedClass();
	}

	public synchronized Serializable generate(SessionImplementor session, Object object) throws HibernateException {
		Connection conn = session.connection();
		try {
			long id = 1;
			PreparedStatement ps = conn.prepareStatement("select idx from seq_block where name = ? for update");
			ps.setString(1, seqname);
			ResultSet rs = ps.executeQuery();
			boolean found = rs.next();
			if (found) {
				id = rs.getLong(1);
			}
			rs.close();
			ps.close();
			if (found) {
				ps = conn.prepareStatement("update seq_block set idx = ? where name = ?");
				ps.setLong(1, id + 1);
				ps.setString(2, seqname);
			} else {
				ps = conn.prepareStatement("insert into seq_block (name, idx, colname) values (?, ?, ?)");
				ps.setString(1, seqname);
				ps.setLong(2, id + 1);
				ps.setString(3, column);
			}
			ps.executeUpdate();
			ps.close();
			if (idClass == Long.class || idClass == long.class) {
				return Long.valueOf(id);
			}
			if (idClass == Integer.class || idClass == int.class) {
				return Integer.valueOf((int) id);
			}
			return String.valueOf(id);
		} catch (SQLException e) {
			throw new HibernateException("从seq_block取" + seqname + "的编号失败", e);
		}
	}
}

/* Stand-in for the JRAF framework: java.sql.Types of Java values and binding them to statements. */
package com.valbetor.jraf.db;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class SqlTypes {

	public static int getSQLType(Class<?> c) {
		if (c == String.class || c == Character.class) {
			return Types.VARCHAR;
		}
		if (c == Integer.class) {
			return Types.INTEGER;
		}
		if (c == Long.class || c == BigInteger.class) {
			return Types.BIGINT;
		}
		if (c == Short.class) {
			return Types.SMALLINT;
		}
		if (c == Byte.class) {
			return Types.TINYINT;
		}
		if (c == Double.class) {
			return Types.DOUBLE;
		}
		if (c == Float.class) {
			return Types.REAL;
		}
		if (c == BigDecimal.class) {
			return Types.DECIMAL;
		}
		if (c == Boolean.class) {
			return Types.BOOLEAN;
		}
		if (c == java.sql.Date.class) {
			return Types.DATE;
		}
		if (c == Time.class) {
			return Types.TIME;
		}
		if (Date.class.isAssignableFrom(c)) {
			return Types.TIMESTAMP;
		}
		if (c == byte[].class) {
			return Types.VARBINARY;
		}
		return Types.JAVA_OBJECT;
	}

	public static void setObject(PreparedStatement ps, int index, Object value, int type) throws SQLException {
		if (value == null) {
			ps.setNull(index, type);
		} else if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Time)
				&& !(value instanceof Timestamp)) {
			ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
		} else if (type == Types.JAVA_OBJECT) {
			ps.setObject(index, value);
		} else {
			ps.setObject(index, value, type);
		}
	}
}

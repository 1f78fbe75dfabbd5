/*
 * Fixed set of database type constants, DEFAULT being one of them.
 */
package com.valbetor.governor.util;

public enum DBType {
	DB2, DB2_V9, DB2_400, INFORMIX , MYSQL , MSSQL , ORACLE ,ORACLE_OCI, SYBASE , TERADATA , EXCEL , ODBC, ACCESS, HSQL, DEFAULT, POSTGRESQL;
	
}

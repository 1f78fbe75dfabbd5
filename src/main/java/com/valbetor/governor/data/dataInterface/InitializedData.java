package com.valbetor.governor.data.dataInterface;

import com.valbetor.governor.data.DCSQLException;
import com.valbetor.jraf.BimisException;

import java.sql.SQLException;
import java.util.List;

public interface InitializedData<T> {
	
	// Schema文件名的匹配模式
	public final static String SCHEFILEPATT = ".*_schema";
	// 数据文件名的匹配模式
	public final static String DATAFILEPATT= ".*_data";
	
	/**
	 * description: Generate create-table SQL based on schema data
	 * @param schema	All of the schema datas, which will be used to create tables in the 
	 * related db. 
	 * @throws DCSQLException
	 */
	public List<String> generateTableSql(List<T> schema) throws DCSQLException;

	/**
	 * description: Generate create-table SQL based on schema data
	 * @param schema One schema data. Do not need the all schema datas, which means 
	 * running each time for a record during the loop.
	 */
	public List<String> generateTableSql(T schema);

	/**
	 * description: Generate the data SQL.
	 * @throws DCSQLException
	 * @throws SQLException 
	 */
	public int generateDataSql(T data, List<Object> params) throws DCSQLException, SQLException;
	
	
	public int createTable(List<T> tableInfoList) throws DCSQLException, SQLException, 
			BimisException;
	
	public int insertData(List<T> dataList) throws DCSQLException, SQLException, 
			BimisException; 
	
}

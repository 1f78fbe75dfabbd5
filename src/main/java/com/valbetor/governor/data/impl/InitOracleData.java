/*
 * Delegates table DDL generation to the base class, so it yields the same CREATE TABLE and
 * separate comment statements.
 */
package com.valbetor.governor.data.impl;

import com.valbetor.governor.bean.Table;
import com.valbetor.governor.data.DCSQLException;

import java.util.List;

import org.apache.log4j.Logger;

/***
 * Description 
 * oracle数据库的初始化实现
 */
public class InitOracleData extends InitDataBase {

	private Logger log = Logger.getLogger(InitOracleData.class);

	@Override
	public List<String> generateTableSql(List<Table> data)
			throws DCSQLException {

		return super.generateTableSql(data);
	}

}

/* Stand-in for the JRAF framework: a MyBatis factory builder that hands what it builds to the DAOModule. */
package com.valbetor.jraf.framework;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

public class MySqlSessionFactoryBuilder extends SqlSessionFactoryBuilder {

	private DAOModule module;

	public MySqlSessionFactoryBuilder(DAOModule module) {
		this.module = module;
	}

	/** 所有build(...)最终调用此方法 */
	@Override
	public SqlSessionFactory build(Configuration config) {
		SqlSessionFactory factory = super.build(config);
		module.setSqlSessionFactory(factory);
		return factory;
	}
}

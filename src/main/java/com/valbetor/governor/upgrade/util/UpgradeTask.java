package com.valbetor.governor.upgrade.util;

import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.util.DBType;

import java.sql.Connection;

/**
 * 子系统升级任务接口.
 * 升级包中的 com.valbetor.&lt;子系统&gt;.upgrade.UpgradeTask_New 与
 * UpgradeTask_&lt;版本&gt; 实现此接口, 由 RepositoryUpgradeHelper 依次加载执行.
 */
public interface UpgradeTask {

	/**
	 * 执行升级.
	 * @param conn 数据库连接.
	 * @param type 数据库类型.
	 * @return 执行信息.
	 */
	public UpgradeMsg doUpgrade(Connection conn, DBType type) throws Exception;

	/**
	 * @return 升级后的版本.
	 */
	public String getNewVersion();
}

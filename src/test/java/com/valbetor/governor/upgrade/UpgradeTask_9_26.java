package com.valbetor.governor.upgrade;

import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.UpgradeTask;
import com.valbetor.governor.util.DBType;

import java.sql.Connection;

/** RepositoryUpgradeHelperTest的任务: governor为9.26时启动升级执行它，它出错 */
public class UpgradeTask_9_26 implements UpgradeTask {

	public UpgradeMsg doUpgrade(Connection conn, DBType type) throws Exception {
		throw new Exception("升级出错");
	}

	public String getNewVersion() {
		return "9.27";
	}
}

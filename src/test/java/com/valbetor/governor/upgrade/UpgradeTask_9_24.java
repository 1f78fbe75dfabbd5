package com.valbetor.governor.upgrade;

import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.UpgradeTask;
import com.valbetor.governor.util.DBType;

import java.sql.Connection;

/** RepositoryUpgradeHelperTest的任务: governor为9.24时启动升级从类路径找到它 */
public class UpgradeTask_9_24 implements UpgradeTask {

	public UpgradeMsg doUpgrade(Connection conn, DBType type) {
		return null;
	}

	public String getNewVersion() {
		return "9.25";
	}
}

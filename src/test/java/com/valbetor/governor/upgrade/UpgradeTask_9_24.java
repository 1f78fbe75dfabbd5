package com.valbetor.governor.upgrade;

import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.upgrade.util.UpgradeTask;
import com.valbetor.governor.util.DBType;

import java.sql.Connection;

/** RepositoryUpgradeHelperTest's task: the start-up upgrade finds it on the class path when governor is at 9.24. */
public class UpgradeTask_9_24 implements UpgradeTask {

	public UpgradeMsg doUpgrade(Connection conn, DBType type) {
		return null;
	}

	public String getNewVersion() {
		return "9.25";
	}
}

package com.valbetor.governor.actor;

import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Crypto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

public class UpgradeActor extends Actor {
	private static final String GOVERNOR_UPGRADE = "com.valbetor.governor.mybatis.public.governor_upgrade.";

	/**
	 * 统计系统中用户的密码情况
	 */
	public void getUserPwdCount() throws JDOMException {
		int allCount = 0;
		int desCount = 0;
		int md5Count = 0;

		List<PcmcUser> userList = this.commonDao.getSqlSession().selectList(GOVERNOR_UPGRADE + "queryAllPcmcUsers");
		allCount = userList.size();
		for (PcmcUser user : userList) {
			// 密码长度为16表示原有存储方式
			if (user.getUserpwd().length() == 16) {
				desCount++;
			} else if (user.getUserpwd().length() == 32) { // 密码长度为32表示已经是MD5加密了
				md5Count++;
			}
		}
		Map<String, Integer> resultMap = new HashMap<String, Integer>();
		resultMap.put("allCount", allCount);
		resultMap.put("desCount", desCount);
		resultMap.put("md5Count", md5Count);
		this.req.addRspData(this.commonDao.createDataObjectElement(resultMap).removeContent());
	}

	/**
	 *将所有采用原有方式存储的口令，均修改为MD5方式重新存储
	 */
	public void convertPwd2MD5() throws Exception {
		List<PcmcUser> userList = this.commonDao.getSqlSession().selectList(GOVERNOR_UPGRADE + "queryAllPcmcUsers");
		try {
			String userpwd = null;
			this.commonDao.beginTransaction();
			for (PcmcUser user : userList) {
				try {
					userpwd = Crypto.decodeByKey("CHANGEME", user.getUserpwd());
					userpwd = Crypto.jrafEncodeMD5Salt(user.getUsercode(), Crypto.encodeMD5(userpwd));
				} catch (Exception e) {
					continue;
				}
				user.setUserpwd(userpwd);
				this.commonDao.getSqlSession().update(GOVERNOR_UPGRADE + "updateUserpwd", user);
			}
			this.commonDao.commitTransaction();
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "操作成功");
			this.req.addRspData("forwardUrl", "");
		} catch (BimisException e1) {
			this.commonDao.rollBack();
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "操作失败");
			this.req.addRspData("forwardUrl", "");
			e1.printStackTrace();
		}
	}

}

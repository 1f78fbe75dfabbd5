/* Stand-in for the JRAF framework: one config/applications/session element of config.xml. */
package com.valbetor.jraf.conf.bimis;

public class SessionConf {

	private String myBatisConfigResource;

	SessionConf(String myBatisConfigResource) {
		this.myBatisConfigResource = myBatisConfigResource;
	}

	/** MyBatis配置文件, 相对于主目录 */
	public String getMyBatisConfigResource() {
		return myBatisConfigResource;
	}
}

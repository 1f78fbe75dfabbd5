/* Stand-in for the JRAF framework: one config/applications/session element of config.xml. */
package com.valbetor.jraf.conf.bimis;

public class SessionConf {

	private String myBatisConfigResource;

	SessionConf(String myBatisConfigResource) {
		this.myBatisConfigResource = myBatisConfigResource;
	}

	/** The MyBatis configuration file, relative to the home folder. */
	public String getMyBatisConfigResource() {
		return myBatisConfigResource;
	}
}

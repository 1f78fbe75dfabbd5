package com.valbetor.governor.syspara;

import static org.junit.Assert.assertEquals;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.syspara.actor.SysparaActor;
import com.valbetor.jraf.util.Crypto;

import org.jdom.Element;
import org.junit.Test;

public class SysparaActorTest extends GovernorTest {

	private static final String ACTOR = SysparaActor.class.getName();

	/** 参数按类型分组；保存写入各值，默认密码存为MD5 */
	@Test
	public void listAndUpdateParameters() throws Exception {
		StringBuilder groups = new StringBuilder();
		for (Object o : callActor(ACTOR, "getSyspara", "").getRootElement().getChild("RspData").getChildren("Record")) {
			Element group = (Element) o;
			groups.append(group.getChildText("paraType")).append(':');
			for (Object p : group.getChildren("Record")) {
				groups.append(((Element) p).getChildText("paraCode")).append(',');
			}
			groups.append(' ');
		}
		assertEquals("系统参数:sysName,sessionTimeout,pageSize, 密码参数:userDefaultPwd,pwdMinLength, ", groups.toString());

		try {
			Element rsp = callActor(ACTOR, "updateSyspara", "<pageSize>20</pageSize><userDefaultPwd>abc123</userDefaultPwd>")
					.getRootElement().getChild("RspData");
			assertEquals("200", rsp.getChildText("retCode"));
			assertEquals("20", queryValue("select paravalue from pcmc_syspara where paracode = 'pageSize'"));
			assertEquals(Crypto.encodeMD5("abc123"), queryValue("select paravalue from pcmc_syspara where paracode = 'userDefaultPwd'"));
		} finally {
			execute("update pcmc_syspara set paravalue = '10' where paracode = 'pageSize'");
			execute("update pcmc_syspara set paravalue = md5('123456') where paracode = 'userDefaultPwd'");
		}
	}
}

package com.valbetor.governor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.servlet.GovernorServlet;
import com.valbetor.jraf.util.Crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginGovernorTest extends GovernorTest {

	private Path props;
	private byte[] saved;

	/** 从首次登录开始；共享配置文件事后还原 */
	@Before
	public void firstLogin() throws Exception {
		props = root.toPath().resolve("WEB-INF/valbetor/suncrs_config.properties");
		saved = Files.readAllBytes(props);
		Files.write(props, "isFirstLogin=1\ndbType=mysql\nschema=governor\nsubName=governor\n".getBytes("ISO-8859-1"));
	}

	@After
	public void restore() throws Exception {
		Files.write(props, saved);
	}

	/** 首次登录保存管理员并进入向导；再次登录经校验后进入首页 */
	@Test
	public void firstLoginStoresTheAdministratorNextOneOpensTheIndex() throws Exception {
		assertEquals("/governor/config/guide.jsp", login("t_admin", "pw9").forward);
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(props.toFile())) {
			p.load(in);
		}
		assertEquals("0", p.getProperty("isFirstLogin"));
		assertEquals("t_admin", p.getProperty("username"));
		assertEquals(Crypto.encodeMD5("pw9"), p.getProperty("password"));

		Call again = login("t_admin", "pw9");
		assertEquals("/jui/index_governor.jsp", again.forward);
		assertNull(again.attributes.get("msg"));
	}

	/** 密码或用户错误、字段为空时返回登录页并提示 */
	@Test
	public void wrongOrEmptyCredentialsGoBackToTheLoginPage() throws Exception {
		login("t_admin", "pw9");
		String[][] cases = { { "t_admin", "bad", "用户名或密码错误。" }, { "t_other", "pw9", "用户名或密码错误。" },
				{ "t_admin", "", "用户名、密码不能为空。" } };
		for (String[] c : cases) {
			Call call = login(c[0], c[1]);
			assertEquals("/governor/login/governor_login.jsp", call.forward);
			assertEquals(c[2], call.attributes.get("msg"));
			assertEquals(false, call.attributes.get("isFirstLogin"));
		}
	}

	private static Call login(String user, String password) throws Exception {
		return new Call("flag", "login", "username", user, "password", password).post(new GovernorServlet());
	}
}

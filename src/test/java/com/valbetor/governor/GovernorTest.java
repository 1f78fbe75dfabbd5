package com.valbetor.governor;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.valbetor.governor.upgrade.bean.UpgradeMsg;
import com.valbetor.governor.util.DBTool;
import com.valbetor.governor.util.TaskList;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.web.processer.HtmlProcesserServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.BeforeClass;

/** 测试基类: 临时web根副本(先于静态读路径的类加载)，pcmc与governor平台初始化的库，模拟调用servlet与actor */
public abstract class GovernorTest {

	public static final String DB_URL = "jdbc:mysql://localhost:3306/governor?useUnicode=true&characterEncoding=UTF-8";

	protected static File root;

	@BeforeClass
	public static void setUpInstallation() throws Exception {
		if (root != null) {
			return;
		}
		root = Files.createTempDirectory("governor-web").toFile();
		copyTree(Paths.get("src/main/webapp"), root.toPath());
		copyTree(Paths.get("stubs/src/main/webapp"), root.toPath());
		copyTree(Paths.get("src/main/resources"), new File(root, "WEB-INF/classes").toPath());
		System.setProperty("jraf.webroot", root.getPath());
		FileUtil.setContextRealPath(root.getPath());
		try (Connection c = connect(); Statement st = c.createStatement()) {
			List<String> tables = new ArrayList<String>();
			ResultSet rs = st.executeQuery("select table_name from information_schema.tables"
					+ " where table_schema = database() and table_type = 'BASE TABLE'");
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
			for (String t : tables) {
				st.execute("drop table `" + t + "`");
			}
		}
		DBTool.reload(DBTool.LOADDBSTEP);
		for (String sub : new String[] { "pcmc", "governor" }) {
			List<UpgradeMsg> msgs = new ArrayList<UpgradeMsg>();
			TaskList.execTask("platform_create", "platform_init", sub, new String[] { "1", "2" }, msgs);
		}
	}

	@After
	public void closeSession() {
		JrafSession session = JrafSession.getCurrentRootSession();
		if (session != null) {
			session.close();
		}
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	protected static Connection connect() throws Exception {
		return DriverManager.getConnection(DB_URL, "governor", "governor");
	}

	/** 首行首列的值，无记录时为null */
	protected static String queryValue(String sql, Object... args) throws Exception {
		try (Connection c = connect(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	protected static void execute(String sql, Object... args) throws Exception {
		try (Connection c = connect(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.execute();
		}
	}

	/** 经actor servlet调用actor方法，返回响应报文 */
	protected static Document callActor(String actorClass, String method, String reqData) throws Exception {
		return new SAXBuilder().build(new StringReader(postActor(actorClass, method, reqData).output()));
	}

	/** 向actor servlet提交请求报文，返回本次调用(报文或文件) */
	protected static Call postActor(String actorClass, String method, String reqData) throws Exception {
		String pkg = "<Pkg><Head><Actor>" + actorClass + "</Actor><Method>" + method
				+ "</Method><PageNo>1</PageNo><PageSize>10</PageSize></Head><ReqData>" + reqData + "</ReqData></Pkg>";
		Call call = new Call();
		when(call.request.getContentType()).thenReturn("text/xml; charset=UTF-8");
		final ByteArrayInputStream body = new ByteArrayInputStream(pkg.getBytes("UTF-8"));
		when(call.request.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() {
				return body.read();
			}

			public boolean isFinished() {
				return body.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener l) {
			}
		});
		return call.post(new HtmlProcesserServlet());
	}

	/** 一次servlet调用: 模拟request、response、session和dispatcher，记录servlet结果 */
	protected static class Call {
		public final HttpServletRequest request = mock(HttpServletRequest.class);
		public final HttpServletResponse response = mock(HttpServletResponse.class);
		public final HttpSession session = mock(HttpSession.class);
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Object> attributes = new HashMap<String, Object>();
		public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
		public final StringWriter text = new StringWriter();
		public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		public String forward;
		public String redirect;

		public Call(String... nameValues) throws Exception {
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				params.put(nameValues[i], nameValues[i + 1]);
			}
			when(request.getParameter(anyString())).thenAnswer(a -> params.get(a.getArgument(0)));
			when(request.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
			doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(request).setAttribute(anyString(), any());
			when(request.getSession()).thenReturn(session);
			when(request.getSession(false)).thenReturn(session);
			when(request.getSession(true)).thenReturn(session);
			when(request.getRemoteAddr()).thenReturn("127.0.0.1");
			when(request.getContextPath()).thenReturn("");
			when(session.getAttribute(anyString())).thenAnswer(a -> sessionAttributes.get(a.getArgument(0)));
			doAnswer(a -> sessionAttributes.put(a.getArgument(0), a.getArgument(1))).when(session).setAttribute(anyString(), any());
			doAnswer(a -> sessionAttributes.remove(a.getArgument(0))).when(session).removeAttribute(anyString());
			when(request.getRequestDispatcher(anyString())).thenAnswer(a -> {
				String path = a.getArgument(0);
				RequestDispatcher d = mock(RequestDispatcher.class);
				doAnswer(b -> forward = path).when(d).forward(any(), any());
				return d;
			});
			doAnswer(a -> redirect = a.getArgument(0)).when(response).sendRedirect(anyString());
			when(response.getWriter()).thenReturn(new PrintWriter(text, true));
			when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
				public void write(int b) {
					bytes.write(b);
				}

				public boolean isReady() {
					return true;
				}

				public void setWriteListener(WriteListener l) {
				}
			});
		}

		/** 经HttpServlet.service执行servlet受保护的doPost */
		public Call post(HttpServlet servlet) throws Exception {
			when(request.getMethod()).thenReturn("POST");
			ServletConfig config = mock(ServletConfig.class);
			ServletContext context = mock(ServletContext.class);
			when(config.getServletContext()).thenReturn(context);
			when(context.getRealPath(anyString())).thenAnswer(a -> new File(root, a.getArgument(0)).getPath());
			servlet.init(config);
			servlet.service(request, response);
			return this;
		}

		public String output() throws Exception {
			return text.toString() + bytes.toString("UTF-8");
		}
	}
}

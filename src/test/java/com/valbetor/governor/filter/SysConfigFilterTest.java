package com.valbetor.governor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.valbetor.governor.GovernorTest;
import com.valbetor.jraf.util.PortalDES;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;

import org.junit.Test;

public class SysConfigFilterTest extends GovernorTest {

	private static Call request(SysConfigFilter filter, String path, FilterChain chain) throws Exception {
		Call c = new Call();
		when(c.request.getServletPath()).thenReturn(path);
		filter.doFilter(c.request, c.response, chain);
		return c;
	}

	@Test
	public void pagesPassOnlyForLogInPathOrSessionPassword() throws Exception {
		File props = new File(root, "WEB-INF/valbetor/suncrs_config.properties");
		byte[] saved = Files.readAllBytes(props.toPath());
		SysConfigFilter filter = new SysConfigFilter();
		try {
			Files.write(props.toPath(), (new String(saved, "ISO-8859-1") + "\npassword=" + PortalDES.encodeStr("T_pw") + "\n")
					.getBytes("ISO-8859-1"));
			FilterConfig config = mock(FilterConfig.class);
			when(config.getInitParameter("SHOW_LOGIN_PATH")).thenReturn("/initconfig/GovernorServlet");
			when(config.getInitParameter("DO_LOGIN_PATH")).thenReturn("/initconfig/GovernorServlet");
			filter.init(config);
		} finally {
			Files.write(props.toPath(), saved);
		}

		FilterChain chain = mock(FilterChain.class);
		Call c = request(filter, "/governor/initguide/platformInit.jsp", chain);
		assertEquals("/initconfig/GovernorServlet", c.redirect);
		verify(chain, never()).doFilter(any(), any());

		c = request(filter, "/initconfig/GovernorServlet", chain);
		assertNull(c.redirect);
		verify(chain).doFilter(c.request, c.response);

		c = new Call();
		c.sessionAttributes.put("password", "T_pw");
		when(c.request.getServletPath()).thenReturn("/governor/initguide/platformInit.jsp");
		filter.doFilter(c.request, c.response, chain);
		assertNull(c.redirect);
		verify(chain).doFilter(c.request, c.response);
	}
}

/*
 * Routes every GET and POST through one handler that dispatches on the "flag" request parameter to
 * LoginGovernor. An empty or missing flag shows the login page, "login" attempts a login, and
 * every other value also leads to the login page. Responses are sent as GBK-encoded HTML. Any
 * exception is logged, and the login page is shown again with an error message.
 */
package com.valbetor.governor.servlet;

import com.valbetor.governor.login.LoginGovernor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录功能
 */
public class GovernorServlet extends HttpServlet {

    private Log log = new Log(GovernorServlet.class);

    private static final long serialVersionUID = 1L;
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    /**
     * Process the HTTP Get request
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // GET requests are handled exactly like POST, so both methods share the same flag
        // dispatch.
        doPost(req, resp);
    }

    /**
     * Process the HTTP Post request
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType(CONTENT_TYPE);
        String flag = request.getParameter("flag");
        try {
            // The empty check runs before flag.equals, so a missing parameter never reaches equals
            // and cannot throw a NullPointerException there.
            if (StringUtil.isNullOrEmpty(flag)) {
                LoginGovernor.gotoLoginPage(request, response, null);
            } else if (flag.equals("login")) { // 重新登录
                LoginGovernor.login(request, response);
            } else {
                if (!LoginGovernor.isLogin(request)) {
                    LoginGovernor.gotoLoginPage(request, response, null);
                } else {
                    LoginGovernor.gotoLoginPage(request, response, null);
                }
            }
        } catch (Exception ex) {
            log.logError(ex.getMessage());
            // The fallback gets its own try because gotoLoginPage can itself throw, and a second
            // failure is only printed.
            try {
                LoginGovernor.gotoLoginPage(request, response, "系统异常请联系管理员。");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}

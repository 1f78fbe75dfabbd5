<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Governor登录 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Governor - 登录</title></head>
<body>
<h1>Governor 登录</h1>
<c:if test="${not empty msg}"><p style="color:red"><c:out value="${msg}"/></p></c:if>
<c:if test="${isFirstLogin}"><p>首次登录：输入的用户名和密码将被保存，随后进入配置向导。</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/servlet/GovernorServlet">
  <input type="hidden" name="flag" value="login">
  <p>用户名 <input name="username" value="sysadmin" required></p>
  <p>密码 <input type="password" name="password" required></p>
  <p><button>登录</button></p>
</form>
</body></html>

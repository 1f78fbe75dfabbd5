<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 初始化控制台登录 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Governor 初始化控制台 - 登录</title></head>
<body>
<h1>Governor 初始化控制台</h1>
<c:if test="${not empty msg}"><p style="color:red"><c:out value="${msg}"/></p></c:if>
<c:if test="${initPassword == 'true'}"><p>首次登录：输入的密码将作为控制台密码保存。</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/initconfig/GovernorServlet">
  <p>用户名 <input name="username" value="<c:out value="${empty initname ? 'sysadmin' : initname}"/>"></p>
  <p>密码 <input type="password" name="password" required></p>
  <p><button>登录</button></p>
</form>
<p><a href="${pageContext.request.contextPath}/servlet/GovernorServlet">Governor 登录</a></p>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 平台配置 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>平台配置</title></head>
<body>
<h1>平台配置</h1>
<c:set var="s" value="${configInfo}"/>
<form method="post" action="${pageContext.request.contextPath}/initconfig/GovernorServlet" target="answer">
<input type="hidden" name="flag" value="initConfig"><input type="hidden" name="actorName" value="configServlet">
<table>
  <tr><td>系统名称</td><td><input name="appname" value="<c:out value="${s.appname}"/>"></td></tr>
  <tr><td>站点名称</td><td><input name="sitename" value="<c:out value="${s.sitename}"/>"></td></tr>
  <tr><td>银行logo</td><td><input name="bankpic" size="50" value="<c:out value="${s.bankpic}"/>">
      <c:if test="${not empty s.bankpic}"><img src="${pageContext.request.contextPath}/<c:out value="${s.bankpic}"/>" alt="logo" height="20"></c:if></td></tr>
  <tr><td>数据源提供者</td><td><input name="dsprovider" size="50" value="<c:out value="${s.dsprovider}"/>"></td></tr>
  <tr><td>日志路径</td><td><input name="applogpath" value="<c:out value="${s.applogpath}"/>"></td></tr>
  <tr><td>系统路径</td><td><input name="systempath" value="<c:out value="${s.systempath}"/>"></td></tr>
  <tr><td>调试</td><td><input name="debug" value="<c:out value="${s.debug}"/>"> (true/false)</td></tr>
</table>
<p><button>保存</button></p>
</form>
<iframe name="answer" width="600" height="60"></iframe>
<p><a href="${pageContext.request.contextPath}/jui/index_governor.jsp">返回首页</a></p>
</body></html>

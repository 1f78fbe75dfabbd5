<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 数据源配置: 测试连接返回0/1, 保存返回2/3 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>数据源配置</title></head>
<body>
<h1>数据源配置</h1>
<c:set var="s" value="${sourceInfo}"/>
<form method="post" action="${pageContext.request.contextPath}/initconfig/GovernorServlet" target="answer">
<table>
  <tr><td>数据库类型</td><td><input name="dbType" value="<c:out value="${s.dbType}"/>" required> (mysql, oracle, db2, ...)</td></tr>
  <tr><td>驱动类</td><td><input name="dbDriver" size="40" value="<c:out value="${s.dbDriver}"/>" required></td></tr>
  <tr><td>服务器地址</td><td><input name="serverAddr" value="<c:out value="${s.serverAddr}"/>" required> 数据库 <c:out value="${s.dbName}"/></td></tr>
  <tr><td>URL</td><td><input name="driverURL" size="80" value="<c:out value="${s.driverURL}"/>" required></td></tr>
  <tr><td>用户名</td><td><input name="userName" value="<c:out value="${s.userName}"/>" required></td></tr>
  <tr><td>密码</td><td><input type="password" name="password" required></td></tr>
  <tr><td>测试SQL</td><td><input name="testSQL" size="40" value="<c:out value="${s.testSQL}"/>"></td></tr>
  <tr><td>SQL监控(JDBMonitor)</td><td><input type="checkbox" name="isJDBmonitor" value="true" ${s.isJDBmonitor == 'true' ? 'checked' : ''}></td></tr>
  <tr><td>使用前测试</td><td><input name="testBeforeUse" value="<c:out value="${s.testBeforeUse}"/>"></td></tr>
  <tr><td>使用后测试</td><td><input name="testAfterUse" value="<c:out value="${s.testAfterUse}"/>"></td></tr>
  <tr><td>verbose</td><td><input name="verbose" value="<c:out value="${s.verbose}"/>"></td></tr>
  <tr><td>trace</td><td><input name="trace" value="<c:out value="${s.trace}"/>"></td></tr>
  <tr><td>检查间隔(ms)</td><td><input name="sleepTime" value="<c:out value="${s.sleepTime}"/>"></td></tr>
  <tr><td>连接最长寿命(ms)</td><td><input name="maxConnLifetime" value="<c:out value="${s.maxConnLifetime}"/>"></td></tr>
  <tr><td>最大连接数</td><td><input name="maxConn" value="<c:out value="${s.maxConn}"/>"></td></tr>
  <tr><td>最小连接数</td><td><input name="minConn" value="<c:out value="${s.minConn}"/>"></td></tr>
  <tr><td>同时建立连接数</td><td><input name="buildThrottle" value="<c:out value="${s.buildThrottle}"/>"></td></tr>
  <tr><td>最近启动阈值(ms)</td><td><input name="startedThreshold" value="<c:out value="${s.startedThreshold}"/>"></td></tr>
  <tr><td>最长活动时间(ms)</td><td><input name="maxActiveTime" value="<c:out value="${s.maxActiveTime}"/>"></td></tr>
  <tr><td>备用连接数</td><td><input name="prototypeCount" value="<c:out value="${s.prototypeCount}"/>"></td></tr>
</table>
<p><button name="testconnflag" value="test">测试连接</button> <button name="testconnflag" value="save">保存</button></p>
</form>
<p>结果（测试：0 成功 / 1 失败；保存：2 成功 / 3 失败，保存后请<a href="${pageContext.request.contextPath}/initconfig/ReloadDataConfigServlet?loadDb=1" target="answer">重新加载数据源</a>）：</p>
<iframe name="answer" width="600" height="60"></iframe>
<p><a href="${pageContext.request.contextPath}/jui/index_governor.jsp">返回首页</a></p>
</body></html>

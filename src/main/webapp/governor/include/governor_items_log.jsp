<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 日志文件列表、下载及日志级别 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>日志文件</title></head>
<body>
<h1>日志文件</h1>
<c:set var="g" value="${pageContext.request.contextPath}/initconfig/GovernorServlet"/>
<form method="get" action="${g}">
  <input type="hidden" name="flag" value="initConfig"><input type="hidden" name="actorName" value="getLogList">
  显示条数 <input name="count" size="4" value="<c:out value="${empty param.count ? 10 : param.count}"/>"> <button>刷新</button>
</form>
<table border="1" cellpadding="4">
  <tr><th>文件</th><th>修改时间</th><th>大小</th></tr>
  <c:forEach var="r" items="${recordList}">
    <c:url var="down" value="/initconfig/GovernorServlet"><c:param name="flag" value="initConfig"/>
      <c:param name="downLoad" value="downLoad"/><c:param name="filename" value="${r.logName}"/></c:url>
    <tr><td><a href="${down}"><c:out value="${r.logName}"/></a></td><td><c:out value="${r.logDate}"/></td><td><c:out value="${r.logSize}"/></td></tr>
  </c:forEach>
</table>
<c:if test="${empty recordList}"><p>没有日志文件。</p></c:if>
<p>日志级别：
  <a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doDebug" target="answer">DEBUG</a>
  <a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doInfo" target="answer">INFO</a>
  <a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doWarn" target="answer">WARN</a>
  <a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doError" target="answer">ERROR</a></p>
<iframe name="answer" width="600" height="60"></iframe>
<p><a href="${pageContext.request.contextPath}/jui/index_governor.jsp">返回首页</a></p>
</body></html>

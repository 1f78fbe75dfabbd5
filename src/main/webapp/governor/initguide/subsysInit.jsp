<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 子系统列表 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>子系统初始化</title></head>
<body>
<h1>子系统初始化</h1>
<ul>
<c:forEach var="s" items="${sysBeanList}">
  <c:url var="tab" value="/initconfig/GovernorServlet"><c:param name="flag" value="tabsystask"/><c:param name="subname" value="${s.name}"/></c:url>
  <li><a href="${tab}"><c:out value="${s.cnname}"/> (<c:out value="${s.name}"/>)</a></li>
</c:forEach>
</ul>
<c:if test="${empty sysBeanList}"><p>没有子系统（WEB-INF/valbetor/initscripts/&lt;子系统&gt;_initconfig.xml）。</p></c:if>
<p><a href="${pageContext.request.contextPath}/jui/index_governor.jsp">返回首页</a></p>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 平台初始化任务 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>平台初始化</title></head>
<body>
<h1>平台初始化：<c:out value="${param.subname}"/></h1>
<c:set var="tasks" value="${taskBeanList}"/>
<c:set var="action" value="${pageContext.request.contextPath}/initconfig/GovernorServlet"/>
<c:set var="flag" value="platforminit"/>
<c:set var="sub" value="${param.subname}"/>
<%@ include file="tasks.jspf" %>
</body></html>

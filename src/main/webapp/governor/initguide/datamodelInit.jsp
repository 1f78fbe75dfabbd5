<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 数据模型初始化任务 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>数据模型初始化</title></head>
<body>
<h1>数据模型初始化<c:if test="${not empty param.subname}">：<c:out value="${param.subname}"/></c:if></h1>
<c:set var="tasks" value="${taskBeanList}"/>
<c:choose>
  <c:when test="${requestScope['javax.servlet.forward.servlet_path'] == '/initconfig/DataModelInitServlet'}">
    <c:set var="action" value="${pageContext.request.contextPath}/initconfig/DataModelInitServlet"/>
    <c:set var="flag" value="1"/>
    <p>将执行全部任务（先编译入口存储过程）。</p>
  </c:when>
  <c:otherwise>
    <c:set var="action" value="${pageContext.request.contextPath}/initconfig/GovernorServlet"/>
    <c:set var="flag" value="datamodelInit"/>
    <c:set var="sub" value="${param.subname}"/>
  </c:otherwise>
</c:choose>
<%@ include file="tasks.jspf" %>
</body></html>

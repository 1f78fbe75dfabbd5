<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 文件存储路径 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>文件存储</title></head>
<body>
<h1>文件存储</h1>
<form method="post" action="${pageContext.request.contextPath}/initconfig/GovernorServlet" target="answer">
<input type="hidden" name="flag" value="initConfig"><input type="hidden" name="actorName" value="configServlet">
<p>上传文件目录（相对于应用根目录）<input name="temppath" value="<c:out value="${configInfo.temppath}"/>"></p>
<p><button>保存</button></p>
</form>
<iframe name="answer" width="600" height="60"></iframe>
<p><a href="${pageContext.request.contextPath}/jui/index_governor.jsp">返回首页</a></p>
</body></html>

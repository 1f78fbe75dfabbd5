<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%-- 首次登录后的配置向导 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Governor - 配置向导</title></head>
<body>
<h1>配置向导</h1>
<p>首次使用请按顺序完成以下步骤（初始化控制台需以 sysadmin 登录）：</p>
<ol>
  <li><a href="${pageContext.request.contextPath}/initconfig/GovernorServlet">登录初始化控制台</a></li>
  <li><a href="${pageContext.request.contextPath}/initconfig/GovernorServlet?flag=initConfig&amp;actorName=getDataSourceInfo">数据源配置</a>（测试并保存）</li>
  <li>平台初始化：<a href="${pageContext.request.contextPath}/initconfig/GovernorServlet?flag=toplatformInit&amp;subname=pcmc">pcmc</a>，
      <a href="${pageContext.request.contextPath}/initconfig/GovernorServlet?flag=toplatformInit&amp;subname=governor">governor</a></li>
  <li><a href="${pageContext.request.contextPath}/initconfig/GovernorServlet?flag=dataSourceConfig&amp;subname=governor">数据模型初始化</a></li>
  <li><a href="${pageContext.request.contextPath}/initconfig/GovernorServlet?flag=palttosubsysinit">子系统初始化</a></li>
  <li><a href="${pageContext.request.contextPath}/initconfig/GovernorServlet?flag=initData&amp;actorName=getStepFile">数据初始化</a></li>
</ol>
<p><a href="${pageContext.request.contextPath}/jui/index_governor.jsp">进入控制台首页</a></p>
</body></html>

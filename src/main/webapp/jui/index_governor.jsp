<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 控制台首页 --%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Governor 控制台</title></head>
<body>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="g" value="${ctx}/initconfig/GovernorServlet"/>
<h1>Governor 控制台</h1>
<p>当前用户：<c:out value="${sessionScope.usercode}"/>（初始化控制台的功能需以 sysadmin 登录）</p>

<h2>初始化向导</h2>
<ul>
  <li><a href="${g}?flag=initConfig&amp;actorName=getDataSourceInfo">数据源配置</a></li>
  <li>平台初始化：<a href="${g}?flag=toplatformInit&amp;subname=pcmc">pcmc</a>
      <a href="${g}?flag=toplatformInit&amp;subname=governor">governor</a></li>
  <li>数据模型初始化：<a href="${g}?flag=dataSourceConfig&amp;subname=governor">governor</a>
      <a href="${ctx}/initconfig/DataModelInitServlet?flag=0">DataModelInitServlet</a></li>
  <li><a href="${g}?flag=palttosubsysinit">子系统初始化</a></li>
  <li>数据初始化（目录 initdata/，顺序见 WEB-INF/config/dataInit/initOrder.xml）：
      <a href="${g}?flag=initData&amp;actorName=getStepFile" target="answer">文件树</a>
      <a href="${g}?flag=initData&amp;actorName=exeAllDataInitByStep" target="answer">按步骤全部执行</a>
      <form method="post" action="${g}" target="answer" style="display:inline">
        <input type="hidden" name="flag" value="initData"><input type="hidden" name="actorName" value="exeDataInit">
        文件（绝对路径，逗号分隔）<input name="filePath" size="60" required> <button>执行</button></form></li>
</ul>

<h2>系统监控</h2>
<ul>
  <li><a href="${g}?flag=initConfig&amp;actorName=getConfigInfo">平台配置</a>
      <a href="${g}?flag=initConfig&amp;actorName=getSysParamInfo">文件存储</a>
      <a href="${g}?flag=initConfig&amp;actorName=getLogList">日志文件</a>
      <a href="${g}?flag=initConfig&amp;actorName=listMenuAll" target="answer">菜单</a>
      <a href="${g}?flag=getSystemInfo" target="answer">服务器内存</a></li>
  <li>日志级别：<a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doDebug" target="answer">DEBUG</a>
      <a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doInfo" target="answer">INFO</a>
      <a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doWarn" target="answer">WARN</a>
      <a href="${g}?flag=initConfig&amp;actorName=setLogLevel&amp;type=doError" target="answer">ERROR</a></li>
  <li><a href="${ctx}/initconfig/ReloadDataConfigServlet?loadDb=1" target="answer">重新加载数据源和会话</a></li>
  <li><a href="${ctx}/servlet/GovernorServlet">Governor 登录</a>
      <a href="${g}?flag=logout">退出初始化控制台</a></li>
</ul>
<iframe name="answer" width="800" height="80"></iframe>

<h2>Actor 调用</h2>
<p>上传文件（返回文件编号，填入请求数据的 fileid="ID"）：</p>
<form method="post" action="${ctx}/jraf/actor" enctype="multipart/form-data" target="fileid">
  <input type="file" name="file" required> <button>上传</button></form>
<iframe name="fileid" width="400" height="40"></iframe>
<p><select id="act" onchange="fill()"><option value="">-- 选择功能 --</option></select></p>
<p><textarea id="pkg" rows="8" cols="110"></textarea></p>
<p><button onclick="send()">发送到 /jraf/actor</button></p>
<pre id="rsp" style="white-space:pre-wrap"></pre>
<script>
// [名称, Actor类(空为同上), 方法, 请求数据]
var A = [
 ["运营方：列表", "corp.actor.CorpActor", "queryCorpList", "<corpCode></corpCode><corpName></corpName><corpcodeOrName></corpcodeOrName>"],
 ["运营方：可选列表", "", "selectCorpList", ""],
 ["运营方：编号唯一性", "", "checkCorpUnique", "<corpCode>C01</corpCode>"],
 ["运营方：保存（logo：<corpLoginlogo fileid=\"ID\"/>、<corpIndexlogo fileid=\"ID\"/>）", "", "saveOrUpdateCorp", "<corpCode>C01</corpCode><corpName>运营方一</corpName>"],
 ["运营方：详情", "", "getCorp", "<corpCode>DEFAULT</corpCode>"],
 ["运营方：启用/停用", "", "updateCorp", "<paramp>C01</paramp>"],
 ["运营方：删除", "", "delCorp", "<paramp>C01</paramp>"],
 ["法人初始化配置：列表", "corpinitconfig.actor.CorpInitConfigActor", "queryCorpInitConfigList", "<functionTitle></functionTitle><systemCode></systemCode>"],
 ["法人初始化配置：详情", "", "getCorpInitConfig", "<functionId>1</functionId>"],
 ["法人初始化配置：保存（functionId 为空即新增）", "", "editCorpInitConfig", "<functionId>1</functionId><functionTitle>测试初始化</functionTitle><systemCode>governor</systemCode><actorClass>com.valbetor.governor.actor.corpinit.CorpInitTestActor</actorClass><actorMethod>InitData</actorMethod><sortno>1</sortno><remark></remark>"],
 ["法人初始化配置：删除", "", "delCorpInitConfig", "<paramp>1</paramp>"],
 ["法人初始化：执行", "actor.corpinit.CorpInitActor", "initFunction", "<functionId>1</functionId><corpcode>C01</corpcode><copyCorpCode>DEFAULT</copyCorpCode>"],
 ["法人初始化：重置", "", "resetCorpInit", "<functionIds>1</functionIds><corpcode>C01</corpcode>"],
 ["法人初始化：配置查询", "", "queryCorpInitConfig", "<corpcode>C01</corpcode><systemCode></systemCode>"],
 ["法人初始化：清空临时关联表", "", "clearTempRef", ""],
 ["法人初始化日志：查询", "actor.initlog.CorpInitLogActor", "queryCorpInitLog", "<corpcode></corpcode><functionId></functionId><executionStatus></executionStatus><functionTitle></functionTitle>"],
 ["法人初始化日志：写入", "", "insertCorpInitLog", "<functionId>1</functionId><corpcode>C01</corpcode><executionStatus>SUCC</executionStatus><executionUsercode>sysadmin</executionUsercode>"],
 ["控制台：是否首次登录", "actor.InitConfigActor", "isFirstLogin", ""],
 ["控制台：银行logo列表", "", "getBankLogoFilePath", ""],
 ["控制台：logo是否已存在", "", "checkBankpics", "<path>blank.png</path>"],
 ["控制台：上传银行logo", "", "upload", "<filename fileid=\"ID\" name=\"logo.png\"/>"],
 ["seq_block：检查", "", "getSeqBlockList", ""],
 ["seq_block：修复（名称:最大值,...）", "", "updateSeqblock", "<amendinfo>sys_sql_execute_log:1</amendinfo>"],
 ["seq_block：手工修改", "", "manualUpdateSeqblock", "<idx>1</idx><tableName>sys_sql_execute_log</tableName>"],
 ["SQL监控：查询", "sqlmonitor.actor.SqlMonitorActor", "getSqlLog", "<pageNum>1</pageNum><userCode></userCode><sqlInclude></sqlInclude>"],
 ["SQL监控：开启", "", "updateUserInfoOpen", "<userCode>sysadmin</userCode>"],
 ["SQL监控：关闭", "", "updateUserInfoClose", "<userCode>sysadmin</userCode>"],
 ["SQL监控：开关（isOpen 0 开启，1 关闭）", "", "changeLogStatus", "<userCode>sysadmin</userCode><isOpen>0</isOpen>"],
 ["SQL监控：导出Excel", "", "exportSqlLog", "<sqlInclude></sqlInclude><userCode></userCode>"],
 ["SQL监控：删除旧日志（unit d 天，h 小时）", "", "deleteSqlMonitor", "<time>3</time><unit>d</unit><userCode></userCode>"],
 ["系统参数：查询", "syspara.actor.SysparaActor", "getSyspara", ""],
 ["系统参数：修改（参数编码为元素名）", "", "updateSyspara", "<pageSize>10</pageSize>"],
 ["口令：统计", "actor.UpgradeActor", "getUserPwdCount", ""],
 ["口令：转为加盐MD5", "", "convertPwd2MD5", ""],
 ["框架证书上传", "actor.FrameworkActor", "uploadLicense", "<subname>governor</subname><filename fileid=\"ID\" name=\"suncrs_license.xml\"/>"],
 ["升级包（.crs）", "upgrade.actor.ReadUpgradeFileActor", "doUpgradeSCR", "<filename fileid=\"ID\" name=\"upgrade.crs\"/>"],
 ["热部署", "upgrade.actor.UpgradeActor", "doUpgrade", "<filename fileid=\"ID\" name=\"hot.zip\"/>"],
 ["热部署：历史", "", "getUpgrHist", ""],
 ["热部署：回滚", "", "rollBackUpgrade", "<filena>hot.zip</filena>"]
];
var sel = document.getElementById('act'), cls = '';
for (var i = 0; i < A.length; i++) { cls = A[i][1] = A[i][1] || cls; sel.add(new Option(A[i][0] + ' - ' + cls.split('.').pop() + '.' + A[i][2], i)); }
function fill() {
  var a = A[sel.value];
  if (a) document.getElementById('pkg').value = '<Pkg><Head><Actor>com.valbetor.governor.' + a[1] + '</Actor><Method>' + a[2]
    + '</Method><PageNo>1</PageNo><PageSize>10</PageSize></Head><ReqData>' + a[3] + '</ReqData></Pkg>';
}
function send() {
  var out = document.getElementById('rsp');
  fetch('${ctx}/jraf/actor', {method: 'POST', headers: {'Content-Type': 'text/xml; charset=UTF-8'}, body: document.getElementById('pkg').value})
    .then(function (r) {
      var d = r.headers.get('Content-Disposition') || '';
      if (d.indexOf('attachment') < 0) return r.text();
      return r.blob().then(function (b) {
        var a = document.createElement('a'), m = /filename\*?=(?:UTF-8'')?"?([^";]+)/.exec(d);
        a.href = URL.createObjectURL(b); a.download = m ? decodeURIComponent(m[1]) : 'download'; a.click();
        return '文件：' + a.download;
      });
    }).then(function (t) { out.textContent = t; }, function (e) { out.textContent = e; });
}
</script>
</body></html>

-- Stand-in for the JRAF platform's pcmc seed rows used by the stand-ins of the funcpub and bimis modules

-- 系统参数类型字典, %为全部
INSERT IGNORE INTO pcmc_dict_data (subsys, dictname, optvalue, optlabel, sortno) VALUES
  ('pcmc', 'sysparaType', '%', '全部', 0),
  ('pcmc', 'sysparaType', 'S', '系统参数', 1),
  ('pcmc', 'sysparaType', 'M', '密码参数', 2);

-- 系统参数(userDefaultPwd为123456的MD5)
INSERT IGNORE INTO pcmc_syspara (paracode, paraname, paravalue, paratype, remark, sortno) VALUES
  ('sysName', '系统名称', 'Governor', 'S', '显示在页面标题中的系统名称', 1),
  ('sessionTimeout', '会话超时(分钟)', '30', 'S', '用户无操作后会话失效的分钟数', 2),
  ('pageSize', '每页记录数', '10', 'S', '列表默认每页显示的记录数', 3),
  ('userDefaultPwd', '用户默认密码', 'e10adc3949ba59abbe56e057f20f883e', 'M', '新建或重置用户时的默认密码', 4),
  ('pwdMinLength', '密码最小长度', '6', 'M', '用户密码的最小长度', 5);

-- 法人初始化功能: governor的测试Actor
INSERT IGNORE INTO sys_init_function (function_id, function_title, system_code, actor_class, actor_method, sortno, remark) VALUES
  (1, '测试初始化', 'governor', 'com.valbetor.governor.actor.corpinit.CorpInitTestActor', 'InitData', 1, '测试用初始化功能');

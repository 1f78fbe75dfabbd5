-- Stand-in for the JRAF platform's pcmc tables used by the stand-ins of the funcpub and bimis modules

-- 数据字典选项
CREATE TABLE IF NOT EXISTS pcmc_dict_data (
  subsys VARCHAR(32) NOT NULL,
  dictname VARCHAR(64) NOT NULL,
  optvalue VARCHAR(64) NOT NULL,
  optlabel VARCHAR(200) NOT NULL,
  sortno INT NOT NULL DEFAULT 0,
  PRIMARY KEY (subsys, dictname, optvalue)
) DEFAULT CHARSET=utf8mb4;

-- 系统参数
CREATE TABLE IF NOT EXISTS pcmc_syspara (
  paracode VARCHAR(64) NOT NULL,
  paraname VARCHAR(200) NOT NULL,
  paravalue VARCHAR(500),
  paratype VARCHAR(32) NOT NULL,
  remark VARCHAR(500),
  sortno INT NOT NULL DEFAULT 0,
  PRIMARY KEY (paracode)
) DEFAULT CHARSET=utf8mb4;

-- 法人初始化功能: 每个功能执行的Actor方法
CREATE TABLE IF NOT EXISTS sys_init_function (
  function_id BIGINT NOT NULL AUTO_INCREMENT,
  function_title VARCHAR(200) NOT NULL,
  system_code VARCHAR(64) NOT NULL,
  actor_class VARCHAR(200) NOT NULL,
  actor_method VARCHAR(100) NOT NULL,
  sortno INT NOT NULL DEFAULT 0,
  remark VARCHAR(500),
  PRIMARY KEY (function_id)
) DEFAULT CHARSET=utf8mb4;

-- 法人初始化日志
CREATE TABLE IF NOT EXISTS sys_corp_init_log (
  function_id BIGINT NOT NULL,
  corpcode VARCHAR(64) NOT NULL,
  execution_status VARCHAR(10) NOT NULL,
  execution_ip VARCHAR(64),
  execution_usercode VARCHAR(64),
  execution_time DATETIME NOT NULL,
  PRIMARY KEY (function_id, corpcode)
) DEFAULT CHARSET=utf8mb4;

-- 法人复制时的临时关联关系
CREATE TABLE IF NOT EXISTS sys_corp_init_temp_ref (
  corpcode VARCHAR(64) NOT NULL,
  table_name VARCHAR(64) NOT NULL,
  old_id VARCHAR(64) NOT NULL,
  new_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (corpcode, table_name, old_id)
) DEFAULT CHARSET=utf8mb4;

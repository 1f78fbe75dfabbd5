-- governor的表(MariaDB)
-- 法人及其根区域; disable: 1可用, 0停用
create table if not exists pcmc_corp (
  corpcode varchar(32) not null primary key,
  corpname varchar(200) not null,
  disable char(1) not null default '1',
  createtime datetime,
  loginlogo mediumblob,
  indexlogo mediumblob
) default charset=utf8mb4;
create table if not exists pcmc_corp_area (
  areacode varchar(32) not null primary key,
  areaname varchar(200) not null,
  corpcode varchar(32) not null,
  disable char(1) not null default '1'
) default charset=utf8mb4;
-- 用户及部门
create table if not exists pcmc_user (
  usercode varchar(64) not null primary key,
  username varchar(100),
  userpwd varchar(64) not null,
  corpcode varchar(32) not null default 'DEFAULT',
  deptid int,
  disable char(1) not null default '0'
) default charset=utf8mb4;
create table if not exists pcmc_dept (
  deptid int not null primary key,
  deptcode varchar(32) not null,
  deptname varchar(200) not null,
  parentid int,
  corpcode varchar(32) not null default 'DEFAULT'
) default charset=utf8mb4;
-- 主键序列: idx为下一个可用编号, colname为比对的主键列
create table if not exists seq_block (
  name varchar(64) not null primary key,
  idx int not null default 1,
  colname varchar(64)
) default charset=utf8mb4;
-- SQL监控日志及用户开关
create table if not exists sys_sql_execute_log (
  LOGNO varchar(64) not null primary key,
  CORPCODE varchar(32),
  STARTTIME datetime(3),
  ENDTIME datetime(3),
  SQLINFO longtext,
  SQLPARA longtext,
  USERCODE varchar(64),
  EFFECTROW int,
  key sys_sql_execute_log_start (STARTTIME)
) default charset=utf8mb4;
create table if not exists sys_sql_user_conf (
  usercode varchar(64) not null primary key,
  logflag char(1) not null default '0',
  deleterate varchar(16)
) default charset=utf8mb4;
-- 子系统版本及升级历史
create table if not exists bdss_base_vrsn (
  subcod varchar(64) not null primary key,
  vrsion varchar(64)
) default charset=utf8mb4;
create table if not exists bdss_upgr_hist (
  upgrid varchar(64) not null primary key,
  filena varchar(200),
  subcod varchar(64),
  vrsion varchar(64),
  upgrst varchar(10),
  acctdt datetime,
  usercd varchar(64)
) default charset=utf8mb4;

-- governor的初始数据(MariaDB), 已有记录保留
insert ignore into pcmc_corp(corpcode, corpname, disable, createtime) values ('DEFAULT', '默认法人', '1', now());
insert ignore into pcmc_corp_area(areacode, areaname, corpcode, disable) values ('DEFAULT', '默认法人', 'DEFAULT', '1');
insert ignore into pcmc_dept(deptid, deptcode, deptname, parentid, corpcode) values (1, 'ROOT', '总部', null, 'DEFAULT');
insert ignore into pcmc_user(usercode, username, userpwd, corpcode, deptid, disable) values ('sysadmin', '超级管理员', md5('sysadmin'), 'DEFAULT', 1, '0');
insert ignore into seq_block(name, idx, colname) values ('sys_sql_execute_log', 1, '');
insert ignore into sys_sql_user_conf(usercode, logflag, deleterate) values ('sysadmin', '0', null);
insert ignore into bdss_base_vrsn(subcod, vrsion) values ('governor', '1.0');

-- 存储过程编译入口(MariaDB): 执行传入的SQL文本; 行尾分号分隔语句, 故过程体写在一行
CREATE OR REPLACE PROCEDURE PRO_AUTOCOMPILE_ENTRY(IN proc_code LONGTEXT)
BEGIN SET @pro_autocompile_sql = proc_code; PREPARE pro_autocompile_stmt FROM @pro_autocompile_sql; EXECUTE pro_autocompile_stmt; DEALLOCATE PREPARE pro_autocompile_stmt; END;

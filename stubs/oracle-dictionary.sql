-- Stand-in for the Oracle data dictionary: views in the governor database (MariaDB) over information_schema,
-- restricted to the current database, with the Oracle names, columns and upper-case object names that the
-- procedure compilers (user_objects) and data/Test.java (user_tab_columns, user_constraints, user_cons_columns,
-- USER_COL_COMMENTS) read. MariaDB's types appear under the Oracle names that code maps. Safe to run again.

CREATE OR REPLACE VIEW user_objects AS
SELECT UPPER(t.table_name) AS object_name,
       CASE t.table_type WHEN 'VIEW' THEN 'VIEW' WHEN 'SEQUENCE' THEN 'SEQUENCE' ELSE 'TABLE' END AS object_type,
       'VALID' AS status,
       t.create_time AS created,
       COALESCE(t.update_time, t.create_time) AS last_ddl_time
  FROM information_schema.tables t
 WHERE t.table_schema = DATABASE()
UNION ALL
SELECT UPPER(r.routine_name), r.routine_type, 'VALID', r.created, r.last_altered
  FROM information_schema.routines r
 WHERE r.routine_schema = DATABASE()
UNION ALL
SELECT UPPER(g.trigger_name), 'TRIGGER', 'VALID', g.created, g.created
  FROM information_schema.triggers g
 WHERE g.trigger_schema = DATABASE();

CREATE OR REPLACE VIEW user_tab_columns AS
SELECT UPPER(c.table_name) AS table_name,
       UPPER(c.column_name) AS column_name,
       CASE
         WHEN c.data_type = 'varchar' THEN 'VARCHAR2'
         WHEN c.data_type = 'char' THEN 'CHAR'
         WHEN c.data_type IN ('tinyint', 'smallint', 'mediumint', 'int', 'bigint', 'decimal') THEN 'NUMBER'
         WHEN c.data_type IN ('float', 'double') THEN 'FLOAT'
         WHEN c.data_type IN ('date', 'datetime') THEN 'DATE'
         WHEN c.data_type = 'timestamp' THEN 'TIMESTAMP(6)'
         WHEN c.data_type IN ('tinyblob', 'blob', 'mediumblob', 'longblob', 'binary', 'varbinary') THEN 'BLOB'
         WHEN c.data_type IN ('tinytext', 'text', 'mediumtext', 'longtext') THEN 'CLOB'
         ELSE UPPER(c.data_type)
       END AS data_type,
       COALESCE(c.character_octet_length, c.numeric_precision, 7) AS data_length,
       CASE WHEN c.data_type IN ('varchar', 'char') THEN c.character_maximum_length ELSE 0 END AS char_length,
       c.numeric_precision AS data_precision,
       c.numeric_scale AS data_scale,
       CASE c.is_nullable WHEN 'YES' THEN 'Y' ELSE 'N' END AS nullable,
       CASE WHEN c.column_default = 'NULL' THEN NULL ELSE c.column_default END AS data_default,
       c.ordinal_position AS column_id
  FROM information_schema.columns c
 WHERE c.table_schema = DATABASE()
 ORDER BY c.table_name, c.ordinal_position;

-- MariaDB的主键均名为PRIMARY, 此处以表名命名
CREATE OR REPLACE VIEW user_constraints AS
SELECT UPPER(c.table_schema) AS owner,
       CASE c.constraint_name WHEN 'PRIMARY' THEN CONCAT('PK_', UPPER(c.table_name)) ELSE UPPER(c.constraint_name) END AS constraint_name,
       CASE c.constraint_type WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END AS constraint_type,
       UPPER(c.table_name) AS table_name,
       'ENABLED' AS status
  FROM information_schema.table_constraints c
 WHERE c.constraint_schema = DATABASE();

CREATE OR REPLACE VIEW user_cons_columns AS
SELECT UPPER(k.table_schema) AS owner,
       CASE k.constraint_name WHEN 'PRIMARY' THEN CONCAT('PK_', UPPER(k.table_name)) ELSE UPPER(k.constraint_name) END AS constraint_name,
       UPPER(k.table_name) AS table_name,
       UPPER(k.column_name) AS column_name,
       k.ordinal_position AS position
  FROM information_schema.key_column_usage k
 WHERE k.constraint_schema = DATABASE();

CREATE OR REPLACE VIEW USER_COL_COMMENTS AS
SELECT UPPER(c.table_name) AS table_name,
       UPPER(c.column_name) AS column_name,
       NULLIF(c.column_comment, '') AS comments
  FROM information_schema.columns c
 WHERE c.table_schema = DATABASE();

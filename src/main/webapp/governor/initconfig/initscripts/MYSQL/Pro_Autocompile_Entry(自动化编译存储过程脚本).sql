-- Entry procedure of the procedure compilation (MariaDB). ProcedureCompile runs this file as one statement.
-- PRO_AUTOCOMPILE_ENTRY executes the SQL text it is given. Routine definitions cannot be prepared on MariaDB,
-- so the mapper statement SunCrsProcCompileEntry executes procedure blocks directly.
CREATE OR REPLACE PROCEDURE PRO_AUTOCOMPILE_ENTRY(IN proc_code LONGTEXT)
BEGIN
  SET @pro_autocompile_sql = proc_code;
  PREPARE pro_autocompile_stmt FROM @pro_autocompile_sql;
  EXECUTE pro_autocompile_stmt;
  DEALLOCATE PREPARE pro_autocompile_stmt;
END

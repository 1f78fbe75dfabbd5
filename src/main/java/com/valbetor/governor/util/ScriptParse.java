/*
 * Splits a SQL script into one file per table. It reads the whole script as UTF-8 and puts a
 * marker before each create table statement, together with any block comment just before it. It
 * then splits on that marker, takes the table name from each piece, and writes the piece to
 * create-scripts/create_table_<name>.sql beside the input. Errors are only logged, and the loop
 * goes on with the next piece.
 */
package com.valbetor.governor.util;

import com.valbetor.jraf.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptParse {
	
    private static Log log = new Log(ScriptParse.class);

    /**
     * 将建表脚本按表拆分为单独的文件
     */
    public static void main(String[] args) {

        BufferedReader br = null;
        BufferedWriter bw = null;
        
        // The first argument, when given, is the script to split; its parent directory also
        // decides where the output goes.
        File sqlFile = new File(args.length > 0 ? args[0] : "F:\\job\\development\\jraf\\00源代码\\tags\\v1.5\\scripts\\scripts\\1.5.0\\oracle\\0020_etl\\01_schema\\jraf.etl.oracle.create.core.sql"); 
        
        try {
            br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(sqlFile), "UTF-8"));
        } catch (FileNotFoundException e) {
            log.logError(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            log.logError(e.getMessage());
        }

        StringBuffer sqlScriptBuffer = null;

        try {
            sqlScriptBuffer = new StringBuffer(1000);
            char[] temp = new char[200];
            int len = 0;
            while ((len = br.read(temp)) > 0) {
                sqlScriptBuffer.append(new String(temp, 0, len));
            }
            
            br.close();
            // Clearing br after a normal close keeps the finally block from closing it a second
            // time; bw below follows the same pattern.
            br = null;
        } catch (IOException e) {
            log.logError(e.getMessage());
        } finally {
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    log.logError(e.getMessage());
                }                
            }
        }
        
        // Matches an optional block comment, then whitespace, then create table written all in
        // lower case or all in upper case. A mixed-case Create Table is not matched, so that
        // statement stays inside the previous piece.
        String reg = "((/\\*[\\s\\S]+?\\*/)?\\s*(create\\s+table|CREATE\\s+TABLE))";         

        String scripts = sqlScriptBuffer.toString();
                
        scripts = scripts.replaceAll(reg, "@============@$1");
        
        String[] sqls = scripts.split("@============@");
                
        // The table name is the word after create table and must be followed by whitespace.
        // "create table T_USER (" gives T_USER, while "create table T_USER(" matches nothing, so
        // that piece is skipped.
        reg ="(create\\s+table|CREATE\\s+TABLE)\\s+(\\w+)\\s+";
        
        String path = sqlFile.getParent() + File.separator + "create-scripts";
                          
        File tempFile = null;
        
        for(String sql : sqls){
            
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(sql);
            
            String tableName = "";
            if (m.find()) {
                tableName = m.group(2);
            }

            if(!"".equals(tableName)){
                try {
                    // Names are lower-cased, so T_USER goes to create_table_t_user.sql; a later
                    // piece with the same name overwrites the file.
                    tempFile = new File(path, "create_table_" + tableName.toLowerCase() + ".sql");   
                    tempFile.createNewFile();
                   
                    bw = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(tempFile), "UTF-8"));

                    bw.write(sql, 0, sql.length());

                    bw.close();
                    bw = null;
                } catch (FileNotFoundException e) {
                    log.logError(e.getMessage());
                } catch (IOException e) {
                    log.logError(e.getMessage());
                }   finally {
                    if(bw != null){
                        try {
                            bw.close();
                        } catch (IOException e) {
                            log.logError(e.getMessage());
                        }                
                    }
                }
            }
        }                        
    }
}

/*
 * Builds a workbook that documents the structure of database tables. Table names are read from
 * column A of the first sheet of an xlsx file, starting at the third row. For each table, Oracle
 * dictionary views are queried for its columns, its primary key columns and each column's comment.
 * The results go onto a sheet named after the table, with a header and then one row per column.
 * The file is saved back to the same path, and `linkSheet` then reopens it to link each name cell
 * to its sheet. `init` must run first because it sets the shared static connection, which `main`
 * closes at the end.
 */
package com.valbetor.governor.data;

import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@SuppressWarnings({ "unused", "deprecation" })
public class Test {
	// Shared by `init` and `main`. It stays null if `init` fails, because that failure is only
	// logged; `main`'s first `prepareStatement` then throws and its generic catch logs it.
	private static Connection con;
	private static String url;
	private static String user;
	private static String pwd;
	private static Log log = new Log(Test.class);

	public static void init() {
		try {
			// Each connection setting can be overridden by a system property; the built-in default
			// is used only when the property is absent.
			Class.forName(System.getProperty("jdbc.driver", "oracle.jdbc.driver.OracleDriver"));
			url = System.getProperty("jdbc.url", "jdbc:oracle:thin:@10.24.1.33:1521/SITDEV");
			user = System.getProperty("jdbc.user", "DEV_JRAF");
			pwd = System.getProperty("jdbc.password", "<password>");
			con = DriverManager.getConnection(url, user, pwd);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	public static void main(String args[]) {
		// The first argument, if given, is the workbook path; the same file is both read and
		// overwritten.
		String dir = args.length > 0 ? args[0] : "E:/workflow_schema.xlsx";
		FileOutputStream out = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		init();
		try {
			// Sheet 0 is the index sheet: column A of each row from index 2 onward holds one table
			// name.
			Workbook workBook = new XSSFWorkbook(new FileInputStream(dir));
			Sheet sheet = workBook.getSheetAt(0);
			Row row1;
			Sheet sht = null;
			String tableName = "";
			// `getLastRowNum` is zero-based and inclusive, hence `<=` below. For example, rows 0
			// to 5 give `rownum` 5, so rows 2 to 5 are processed, four tables.
			int rownum = sheet.getLastRowNum();
			for (int i = 2; i <= rownum; i++) {
				row1 = sheet.getRow(i);
				new DataInitActor();
				tableName = DataInitActor.getCellValue(row1.getCell((short) 0));
				if ((tableName != null) || (!"".equals(tableName))) {
					// Reuses a sheet that already has this table's name, otherwise creates one, so
					// a name listed twice writes to the same sheet.
					sht = workBook.getSheet(tableName);
					if (sht == null || "".equals(sht)) {
						sht = workBook.createSheet(tableName);
					}
				}

				// A new font and style are made for each table. Row 0 holds the label cell in A
				// and the table name in B.
				Font font = workBook.createFont();
				font.setFontHeightInPoints((short) 14);
				font.setFontName("宋体");
				XSSFCellStyle cellStyle = (XSSFCellStyle) workBook.createCellStyle();
				cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
				cellStyle.setFillForegroundColor((short) 54);
				cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
				cellStyle.setFont(font);
				cellStyle.setFillForegroundColor((short) 60);
				Row regionRow = sht.createRow((short) 0);
				Cell regionCell = regionRow.createCell((short) 0);
				regionCell.setCellValue("表名");
				regionCell.setCellStyle(cellStyle);
				Cell cel2 = regionRow.createCell((short) 1);
				cel2.setCellValue(tableName);
				
				Font ztFont = workBook.createFont();
				ztFont.setFontHeightInPoints((short) 12);
				ztFont.setFontName("宋体");
				XSSFCellStyle cellStyleTitle = (XSSFCellStyle) workBook.createCellStyle();
				cellStyleTitle.setFillPattern(CellStyle.SOLID_FOREGROUND);
				cellStyleTitle.setFillForegroundColor((short) 54);
				cellStyleTitle.setAlignment(CellStyle.ALIGN_CENTER);
				cellStyleTitle.setFont(ztFont);
				// Row 1 holds eight headers, in the same column order as the data cells below:
				// name, type, length, scale, nullable, primary-key flag, default and comment.
				Row n1 = sht.createRow((short) 1);
				cellStyleTitle.setFillForegroundColor((short) 71);
				Cell cell1 = n1.createCell((short) 0);
				cell1.setCellStyle(cellStyleTitle);
				cell1.setCellValue("字段名");

				Cell cell2 = n1.createCell((short) 1);
				cell2.setCellStyle(cellStyleTitle);
				cell2.setCellValue("类型");

				Cell cell3 = n1.createCell((short) 2);
				cell3.setCellStyle(cellStyleTitle);
				cell3.setCellValue("长度");

				Cell cell4 = n1.createCell((short) 3);
				cell4.setCellStyle(cellStyleTitle);
				cell4.setCellValue("精度");

				Cell cell5 = n1.createCell((short) 4);
				cell5.setCellStyle(cellStyleTitle);
				cell5.setCellValue("是否为空");

				Cell cell6 = n1.createCell((short) 5);
				cell6.setCellStyle(cellStyleTitle);
				cell6.setCellValue("是否主键");

				Cell cell7 = n1.createCell((short) 6);
				cell7.setCellStyle(cellStyleTitle);
				cell7.setCellValue("默认值");

				Cell cell8 = n1.createCell((short) 7);
				cell8.setCellStyle(cellStyleTitle);
				cell8.setCellValue("说明");

				String sql = "select column_name,data_type,char_length,data_precision,data_scale,nullable,data_default "
						+ "from user_tab_columns where table_name =upper(?)";

				// `upper(?)` lets a lower-case name in the sheet match, as long as the dictionary
				// stores the name in upper case.
				ps = con.prepareStatement(sql);
				ps.setString(1, tableName);
				ResultSet rs = ps.executeQuery();

				String sql2 = "select a.constraint_name, a.column_name "
						+ "from user_cons_columns a, user_constraints b "
						+ "where a.constraint_name = b.constraint_name and b.constraint_type = 'P' "
						+ "and a.table_name = upper(?)";

				// Constraint type 'P' limits this query to primary-key constraints. Their columns
				// are gathered into a set, so the key flag below is a lookup per column.
				ps2 = con.prepareStatement(sql2);
				ps2.setString(1, tableName);

				ResultSet rs2 = ps2.executeQuery();
				// 主键
				Set<String> pkCols = new HashSet<String>();
				while (rs2.next()) {
					pkCols.add(rs2.getString("column_name"));
				}
				int j = 0;
				String sql3;
				// Writes one row per column. `j` starts at 0, so the first column lands at row
				// index 2, just under the headers.
				while (rs.next()) {
					String colNm = rs.getString("column_name"); // 字段名
					String dataTy = rs.getString("data_type"); // 字段类型
					String dataLen = rs.getString("data_precision"); // 字段长度
					String charLen = rs.getString("char_length"); // 字段长度
					String dataSc = rs.getString("data_scale"); // 字段精度
					String nullAb = rs.getString("nullable"); // 是否为空
					String def = rs.getString("data_default"); // 默认值
					// Runs once per column. If several comment rows come back, the last one wins;
					// if none do, the cell gets an empty string.
					sql3 = "select comments from USER_COL_COMMENTS where table_name= upper(?) and column_name= upper(?)";
					ps3 = con.prepareStatement(sql3);
					ps3.setString(1, tableName);
					ps3.setString(2, colNm);
					ResultSet rs3 = ps3.executeQuery();
					String comm = "";
					while (rs3.next()) {
						comm = rs3.getString("comments"); // 说明
					}
					ps3.close();

					Row row = sht.createRow(j + 2);
					j++;
					Cell a1 = row.createCell((short) 0);
					a1.setCellValue(colNm);

					Cell a2 = row.createCell((short) 1);
					// Maps the dictionary type to a generic label, and any type not listed leaves
					// the cell empty. For NUMBER, a null or zero scale gives INTEGER and any other
					// scale gives DECIMAL: NUMBER(10,0) becomes INTEGER and NUMBER(12,2) becomes
					// DECIMAL.
					if ("NVARCHAR2".equals(dataTy) || "VARCHAR2".equals(dataTy) || "VARCHAR".equals(dataTy)) {
						a2.setCellValue("STRING");
					}
					if ("NUMBER".equals(dataTy)) {
						a2.setCellValue(dataSc == null || "0".equals(dataSc) ? "INTEGER" : "DECIMAL");
					}
					if ("CHAR".equals(dataTy) || "NCHAR".equals(dataTy)) {
						a2.setCellValue("CHAR");
					}
					if ("DATE".equals(dataTy) || "DATETIME".equals(dataTy)) {
						a2.setCellValue("DATE");
					}
					// Only the exact string TIMESTAMP(6) matches, so a timestamp with another
					// precision gets no label.
					if ("TIMESTAMP(6)".equals(dataTy)) {
						a2.setCellValue("TIMESTAMP");
					}
					if ("BLOB".equals(dataTy)) {
						a2.setCellValue("BLOB");
					}
					if ("DECIMAL".equals(dataTy)) {
						a2.setCellValue("DECIMAL");
					}

					Cell a3 = row.createCell((short) 2);
					// The listed character types show `char_length`; everything else shows
					// `data_precision`. For example, VARCHAR2(50 CHAR) shows 50 and NUMBER(12,2)
					// shows 12.
					if ("NVARCHAR2".equals(dataTy) || "VARCHAR2".equals(dataTy) || "CHAR".equals(dataTy) || "NCHAR".equals(dataTy)) {
						a3.setCellValue(charLen);
					} else {
						a3.setCellValue(dataLen);
					}

					Cell a4 = row.createCell((short) 3);
					a4.setCellValue(dataSc);

					Cell a5 = row.createCell((short) 4);
					a5.setCellValue(nullAb);

					Cell a6 = row.createCell((short) 5);
					// Y marks a column found in the primary-key set collected above; all others
					// get N.
					if (pkCols.contains(colNm))
						a6.setCellValue("Y");
					else
						a6.setCellValue("N");

					Cell a7 = row.createCell((short) 6);
					a7.setCellValue(def);

					Cell a8 = row.createCell((short) 7);
					a8.setCellValue(comm);
				}
				// This table's two statements are closed before the loop moves on to the next
				// table.
				ps.close();
				ps2.close();
				// Only the name and type columns are auto-sized.
				sht.autoSizeColumn((short) 0);
				sht.autoSizeColumn((short) 1);				
			}
			
			// 保存后生成超链接
			out = new FileOutputStream(new File(dir));
			// Hyperlinks are added only after this save, by `linkSheet`, which reopens the file
			// from disk.
			workBook.write(out);
			out.close();
			linkSheet(dir);
			
		} catch (FileNotFoundException e) {
			log.logError(e.getMessage());
		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				// The connection is closed here, so calling `main` again requires calling `init`
				// again.
				if (con != null) {
					con.close();
				}
			} catch (IOException e) {
				log.logError(e.getMessage());
			} catch (SQLException e) {
				log.logError(e.getMessage());
			}
		}
	}
	
	// Reopens the workbook at `dir` and walks the first sheet from row index 2. Each column-A cell
	// gets a link to cell A1 of the sheet whose name is that cell's text, plus its own newly
	// created underlined style, and the workbook is then written back to the same path. Each name
	// cell must hold a string, and a sheet of that name should exist for the link to land.
	public static void linkSheet(String dir){
		FileOutputStream out = null;
		
		try {
			Workbook workbook = new XSSFWorkbook(new FileInputStream(dir));
			CreationHelper createHelper = workbook.getCreationHelper();
			Sheet sheet = workbook.getSheetAt(0);
			// 创建超链接、设置某一行表格内容为超链接  
			int  rownum = sheet.getLastRowNum();
			for(int i = 2; i<=rownum; i++){
				Row row = sheet.getRow(i);
				String shtName = row.getCell(0).getStringCellValue();
				
				XSSFCell linkCell = (XSSFCell) row.getCell((short) 0);
			
				XSSFHyperlink link = (XSSFHyperlink) createHelper.createHyperlink(Hyperlink.LINK_URL);
				// The `#Sheet!A1` form addresses a place inside the same workbook; a cell reading
				// T_USER becomes `#T_USER!A1`.
				link.setAddress("#" + shtName +"!A1");
				linkCell.setHyperlink(link);
				XSSFCellStyle hlink_style = (XSSFCellStyle) workbook.createCellStyle();
				XSSFFont hlink_font = (XSSFFont)workbook.createFont();
				hlink_font.setUnderline(XSSFFont.U_SINGLE);
				hlink_font.setColor((short) 48);
				hlink_style.setFont(hlink_font);
				linkCell.setCellStyle(hlink_style);
			}
			out = new FileOutputStream(new File(dir));
			// Overwrites the file that was just read, so the links are stored alongside the sheets
			// `main` wrote.
			workbook.write(out);
		} catch (FileNotFoundException e) {
			log.logError(e.getMessage());
		} catch (IOException e) {
			log.logError(e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				log.logError(e.getMessage());
			}
		}
	}
}

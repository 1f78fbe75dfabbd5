package com.valbetor.governor.data;

import static org.junit.Assert.assertEquals;

import com.valbetor.governor.GovernorTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TestMainTest extends GovernorTest {

	/** data.Test写出所列各表字段的sheet(类型、长度、可空、主键、注释) */
	@org.junit.Test
	public void exportsTheSchemaOfTheListedTables() throws Exception {
		execute("drop table if exists t_xls_exp");
		execute("create table t_xls_exp (id int not null comment '编号', name varchar(30) comment '名称',"
				+ " born datetime, amount decimal(10,2), code char(2), primary key (id))");
		File book = File.createTempFile("t_schema", ".xlsx");
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet list = wb.createSheet("tables");
		list.createRow(0).createCell(0).setCellValue("表名");
		list.createRow(2).createCell(0).setCellValue("t_xls_exp");
		try (FileOutputStream out = new FileOutputStream(book)) {
			wb.write(out);
		}
		String[] keys = { "jdbc.driver", "jdbc.url", "jdbc.user", "jdbc.password" };
		String[] values = { "org.mariadb.jdbc.Driver", DB_URL, "governor", "governor" };
		for (int i = 0; i < keys.length; i++) {
			System.setProperty(keys[i], values[i]);
		}
		try {
			Test.main(new String[] { book.getPath() });
		} finally {
			for (String key : keys) {
				System.clearProperty(key);
			}
		}

		XSSFWorkbook result = new XSSFWorkbook(new FileInputStream(book));
		assertEquals("#t_xls_exp!A1", result.getSheetAt(0).getRow(2).getCell(0).getHyperlink().getAddress());
		Sheet sheet = result.getSheet("t_xls_exp");
		assertEquals("表名 t_xls_exp", cells(sheet.getRow(0), 2));
		assertEquals("ID INTEGER 10 0 N Y  编号", cells(sheet.getRow(2), 8));
		assertEquals("NAME STRING 30  Y N  名称", cells(sheet.getRow(3), 8));
		assertEquals("BORN DATE   Y N  ", cells(sheet.getRow(4), 8));
		assertEquals("AMOUNT DECIMAL 10 2 Y N  ", cells(sheet.getRow(5), 8));
		assertEquals("CODE CHAR 2  Y N  ", cells(sheet.getRow(6), 8));
		assertEquals(6, sheet.getLastRowNum());
	}

	private static String cells(Row row, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i > 0 ? " " : "").append(row.getCell(i) == null ? "" : row.getCell(i).getStringCellValue());
		}
		return sb.toString();
	}
}

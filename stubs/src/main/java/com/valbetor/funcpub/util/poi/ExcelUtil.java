/* Stand-in for the funcpub module (com.valbetor.funcpub): export of Data elements (<Data><Record>...</Record></Data>) to Excel. */
package com.valbetor.funcpub.util.poi;

import com.valbetor.jraf.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ExcelUtil {

	/** Excel单元格最大字符数 */
	private static final int MAX_CELL = 32767;

	/** 每组Data导出为一个sheet，首行为标题，文件存入temppath目录并返回路径 */
	public static String exportExcel(List<List<Element>> data, String[] titles, String fileName, String sheetName)
			throws IOException, JDOMException {
		Workbook workbook = new XSSFWorkbook();
		for (int i = 0; i < data.size(); i++) {
			Sheet sheet = workbook.createSheet(data.size() == 1 ? sheetName : sheetName + (i + 1));
			int rowNo = 0;
			for (Element dataElm : data.get(i)) {
				List records = dataElm.getChildren("Record");
				if (rowNo == 0) {
					Row header = sheet.createRow(rowNo++);
					if (titles != null) {
						for (int c = 0; c < titles.length; c++) {
							header.createCell(c).setCellValue(titles[c]);
						}
					} else if (!records.isEmpty()) {
						List fields = ((Element) records.get(0)).getChildren();
						for (int c = 0; c < fields.size(); c++) {
							header.createCell(c).setCellValue(((Element) fields.get(c)).getName());
						}
					}
				}
				for (Object r : records) {
					Row row = sheet.createRow(rowNo++);
					List fields = ((Element) r).getChildren();
					for (int c = 0; c < fields.size(); c++) {
						String text = ((Element) fields.get(c)).getText();
						row.createCell(c).setCellValue(text.length() > MAX_CELL ? text.substring(0, MAX_CELL) : text);
					}
				}
			}
		}
		File dir = getFileStoreDir();
		dir.mkdirs();
		File file = new File(dir, fileName + "_" + System.currentTimeMillis() + ".xlsx");
		FileOutputStream out = new FileOutputStream(file);
		try {
			workbook.write(out);
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/** 取config.xml中的temppath目录，相对路径时基于web根目录 */
	private static File getFileStoreDir() throws IOException, JDOMException {
		Document config = new SAXBuilder().build(new File(FileUtil.getHomePath() + "config.xml"));
		String temppath = config.getRootElement().getChildTextTrim("temppath");
		File dir = new File(temppath);
		if (!dir.isAbsolute()) {
			dir = new File(FileUtil.getContextRealPath(), temppath);
		}
		return dir;
	}
}

package com.valbetor.governor.data;

import com.valbetor.governor.bean.Column;
import com.valbetor.governor.bean.Table;
import com.valbetor.governor.data.dataInterface.DataSource;
import com.valbetor.jraf.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel数据源:
 * *_schema 文件: 第一个sheet从第3行起第1列为表名; 每个表一个同名sheet,
 * 第1行"表名"及表名, 第2行标题, 之后每行一列: 字段名、类型、长度、精度、是否为空(N为非空)、是否主键(Y/N)、默认值、说明.
 * *_data 文件: 每个表一个同名sheet, 第1行列名, 第2行列类型(DbJdbcDataType), 之后为数据行.
 */
public class ExcelDataSource implements DataSource<Table> {

	private static Log log = new Log(ExcelDataSource.class);

	private Workbook wb;
	private DataFormatter formatter = new DataFormatter();
	private FormulaEvaluator evaluator;

	public ExcelDataSource(Workbook wb) {
		this.wb = wb;
		this.evaluator = wb.getCreationHelper().createFormulaEvaluator();
	}

	@Override
	public List<Table> getSchemaData() {
		List<Table> tables = new ArrayList<Table>();
		Sheet index = wb.getSheetAt(0);
		for (int i = 2; i <= index.getLastRowNum(); i++) {
			Row row = index.getRow(i);
			if (row == null) {
				continue;
			}
			String tableName = getValue(row.getCell(0));
			if ("".equals(tableName)) {
				continue;
			}
			Sheet sheet = wb.getSheet(tableName);
			if (sheet == null) {
				log.logError("找不到表" + tableName + "的sheet");
				continue;
			}
			Table table = new Table();
			table.setTableName(tableName);
			table.setTableCode(tableName);
			table.setComment(getValue(row.getCell(1)));
			List<Column> cols = new ArrayList<Column>();
			for (int j = 2; j <= sheet.getLastRowNum(); j++) {
				Row colRow = sheet.getRow(j);
				if (colRow == null || "".equals(getValue(colRow.getCell(0)))) {
					continue;
				}
				Column col = new Column();
				col.setName(getValue(colRow.getCell(0)));
				col.setCode(col.getName());
				col.setType(getValue(colRow.getCell(1)));
				col.setLength(getValue(colRow.getCell(2)));
				col.setPrecision(getValue(colRow.getCell(3)));
				col.setNotNull("N".equalsIgnoreCase(getValue(colRow.getCell(4))));
				col.setPkFlag("Y".equalsIgnoreCase(getValue(colRow.getCell(5))));
				col.setDefaultValue(getValue(colRow.getCell(6)));
				col.setComment(getValue(colRow.getCell(7)));
				cols.add(col);
			}
			table.setCols(cols);
			tables.add(table);
		}
		return tables;
	}

	@Override
	public List<Table> getTableData() {
		List<Table> tables = new ArrayList<Table>();
		for (int s = 0; s < wb.getNumberOfSheets(); s++) {
			Sheet sheet = wb.getSheetAt(s);
			Row nameRow = sheet.getRow(0);
			Row typeRow = sheet.getRow(1);
			if (nameRow == null || typeRow == null) {
				continue;
			}
			List<Column> header = new ArrayList<Column>();
			List<Integer> cellIndex = new ArrayList<Integer>();
			for (int c = 0; c < nameRow.getLastCellNum(); c++) {
				String name = getValue(nameRow.getCell(c));
				if ("".equals(name)) {
					continue;
				}
				Column col = new Column();
				col.setName(name);
				col.setCode(name);
				col.setType(getValue(typeRow.getCell(c)));
				header.add(col);
				cellIndex.add(c);
			}
			List<List<Column>> data = new ArrayList<List<Column>>();
			for (int r = 2; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				List<Column> values = new ArrayList<Column>();
				boolean empty = true;
				for (int k = 0; k < header.size(); k++) {
					Column col = new Column();
					col.setName(header.get(k).getName());
					col.setCode(header.get(k).getCode());
					col.setType(header.get(k).getType());
					col.setValue(getValue(row.getCell(cellIndex.get(k)), col.getType()));
					if (!"".equals(col.getValue())) {
						empty = false;
					}
					values.add(col);
				}
				if (!empty) {
					data.add(values);
				}
			}
			Table table = new Table();
			table.setTableName(sheet.getSheetName().trim());
			table.setTableCode(table.getTableName());
			table.setCols(header);
			table.setColumnData(data);
			table.setIfDeleteOData(true);
			tables.add(table);
		}
		return tables;
	}

	/**
	 * 单元格的字符串值(去首尾空格), 空单元格为"".
	 */
	private String getValue(Cell cell) {
		return getValue(cell, null);
	}

	/**
	 * 单元格的字符串值; DATE/TIMESTAMP列的日期单元格格式化为JDBC格式.
	 */
	private String getValue(Cell cell, String type) {
		if (cell == null) {
			return "";
		}
		if (type != null && cell.getCellTypeEnum() == org.apache.poi.ss.usermodel.CellType.NUMERIC
				&& DateUtil.isCellDateFormatted(cell)) {
			String trimmed = type.trim();
			if (DbJdbcDataType.DATE.name().equals(trimmed)) {
				return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
			}
			if (DbJdbcDataType.TIMESTAMP.name().equals(trimmed)) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cell.getDateCellValue());
			}
		}
		return formatter.formatCellValue(cell, evaluator).trim();
	}
}

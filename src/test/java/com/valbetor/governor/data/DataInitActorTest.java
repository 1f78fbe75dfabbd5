package com.valbetor.governor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valbetor.governor.GovernorTest;
import com.valbetor.governor.initconfig.GovernorServlet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataInitActorTest extends GovernorTest {

	private static File initdata;

	@BeforeClass
	public static void setSteps() throws Exception {
		initdata = new File(root, "initdata");
		write(new File(root, "WEB-INF/config/dataInit/initOrder.xml"),
				"<initOrder><step index=\"0\" value=\"t_di_base\"/></initOrder>");
	}

	@After
	public void emptyInitdata() throws Exception {
		for (File f : initdata.listFiles()) {
			if (!f.getName().equals(".keep")) {
				delete(f);
			}
		}
	}

	/** 步骤树先列出配置步骤的目录；全部执行时先加载它 */
	@Test
	public void listsStepsAndRunsAllFilesInStepOrder() throws Exception {
		schemaBook(new HSSFWorkbook(), "t_di_base/01_t_di_schema.xls", "t_di_a",
				row("id", "INTEGER", "10", "", "N", "Y", "", "编号"), row("name", "STRING", "20", "", "Y", "N", "", "名称"),
				row("born", "DATE", "", "", "Y", "N", "", "生日"));
		Workbook data = new XSSFWorkbook();
		sheet(data, "t_di_a", row("id", "name", "born"), row("INTEGER", "STRING", "DATE"),
				row(1.0, "甲", java.sql.Date.valueOf("2020-01-02")), row(2.0, "乙", null));
		save(data, "t_di_base/02_t_di_data.xlsx");
		write(new File(initdata, "t_di_last.sql"), "-- runs after step 1\ncreate table t_di_s (id int, v varchar(10));\n"
				+ "/* copies the\n step's rows */\ninsert into t_di_s select id, name from t_di_a;\n");

		JSONArray steps = JSONObject.fromObject(run("getStepFile")).getJSONArray("fileStepTree");
		assertEquals(2, steps.size());
		List<String> first = names(steps.getJSONArray(0));
		List<String> last = names(steps.getJSONArray(1));
		assertTrue(first.toString(), first.containsAll(java.util.Arrays.asList("step1", "t_di_base",
				"01_t_di_schema.xls", "02_t_di_data.xlsx")));
		assertTrue(last.toString(), last.contains("step2") && last.contains("t_di_last.sql") && !last.contains("t_di_base"));

		JSONObject json = JSONObject.fromObject(run("exeAllDataInitByStep"));
		assertEquals(json.toString(), "200", json.getString("statusCode"));
		assertEquals("甲", queryValue("select name from t_di_a where id = 1"));
		assertEquals("2020-01-02", queryValue("select date(born) from t_di_a where id = 1"));
		assertEquals("名称", queryValue("select column_comment from information_schema.columns"
				+ " where table_schema = database() and table_name = 't_di_a' and column_name = 'name'"));
		assertEquals("2", queryValue("select count(*) from t_di_s"));
	}

	/** 不同目录下的同名目录各有自己的节点id */
	@Test
	public void sameFolderNameInTwoFoldersGetsOwnIds() throws Exception {
		write(new File(initdata, "t_di_a/x/1.sql"), "select 1;");
		write(new File(initdata, "t_di_b/x/2.sql"), "select 1;");
		JSONArray steps = JSONObject.fromObject(run("getStepFile")).getJSONArray("fileStepTree");
		JSONArray last = steps.getJSONArray(steps.size() - 1);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < last.size(); i++) {
			assertTrue(last.toString(), ids.add(last.getJSONObject(i).getString("id")));
		}
	}

	/** 步骤目录中序号有间隔的文件也执行；全为null的数据行跳过，CHAR列照常写入 */
	@Test
	public void runsNumberedFilesPastGapsAndSkipsEmptyRows() throws Exception {
		write(new File(initdata, "t_di_base/01_t_di_g.sql"), "create table t_di_g (id int, v char(2));\n");
		Workbook data = new XSSFWorkbook();
		sheet(data, "t_di_g", row("id", "v"), row("INTEGER", "CHAR"), row("null", "null"), row(3.0, "c"));
		save(data, "t_di_base/04_t_di_data.xlsx");
		JSONObject json = JSONObject.fromObject(run("exeAllDataInitByStep"));
		assertEquals(json.toString(), "200", json.getString("statusCode"));
		assertEquals("3:c", queryValue("select group_concat(id, ':', v) from t_di_g"));
	}

	/** 执行所选.sql与.pdm文件；.pdm建出其表(含主键)和视图 */
	@Test
	public void runsSelectedSqlAndPdmFiles() throws Exception {
		File sql = write(new File(initdata, "t_di_x.sql"), "create table t_di_x (id int);\ninsert into t_di_x values (7);\n");
		File pdm = write(new File(initdata, "t_di_model.pdm"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Model xmlns:a=\"attribute\" xmlns:c=\"collection\" xmlns:o=\"object\"><o:RootObject Id=\"o1\">"
				+ "<c:Children><o:Model Id=\"o2\"><c:Tables><o:Table Id=\"o3\"><a:Name>t_di_p</a:Name>"
				+ "<a:Code>t_di_p</a:Code><a:Comment>模型表</a:Comment><c:Columns>"
				+ "<o:Column Id=\"o4\"><a:Name>id</a:Name><a:Code>id</a:Code><a:Comment>编号</a:Comment>"
				+ "<a:DataType>NUMBER(10)</a:DataType><a:Mandatory>1</a:Mandatory></o:Column>"
				+ "<o:Column Id=\"o5\"><a:Name>code</a:Name><a:Code>code</a:Code><a:Comment>代码</a:Comment>"
				+ "<a:DataType>VARCHAR2(20)</a:DataType></o:Column></c:Columns>"
				+ "<c:Keys><o:Key Id=\"o6\"><c:Key.Columns><o:Column Ref=\"o4\"/></c:Key.Columns></o:Key></c:Keys>"
				+ "</o:Table></c:Tables><c:Views><o:View Id=\"o7\"><a:Code>t_di_pv</a:Code>"
				+ "<a:TaggedSQLQuery>select id, code from t_di_p</a:TaggedSQLQuery></o:View></c:Views>"
				+ "</o:Model></c:Children></o:RootObject></Model>");
		try {
			JSONObject json = JSONObject.fromObject(run("exeDataInit", "filePath", sql.getPath() + "," + pdm.getPath()));
			assertEquals("200", json.getString("statusCode"));
			assertEquals("执行成功", json.getString("message"));
			assertEquals("7", queryValue("select id from t_di_x"));
			assertEquals("varchar(20)", queryValue("select column_type from information_schema.columns"
					+ " where table_schema = database() and table_name = 't_di_p' and column_name = 'code'"));
			assertEquals("id", queryValue("select column_name from information_schema.key_column_usage"
					+ " where table_schema = database() and table_name = 't_di_p' and constraint_name = 'PRIMARY'"));
			assertEquals("模型表", queryValue("select table_comment from information_schema.tables"
					+ " where table_schema = database() and table_name = 't_di_p'"));
			execute("insert into t_di_p values (1, 'c1')");
			assertEquals("c1", queryValue("select code from t_di_pv"));
		} finally {
			execute("drop view if exists t_di_pv");
		}
	}

	/** 不支持的文件类型报300；指向initdata/之外的路径被拒绝 */
	@Test
	public void refusesUnsupportedTypesAndFilesOutsideInitdata() throws Exception {
		File txt = write(new File(initdata, "t_di_note.txt"), "create table t_di_txt (id int);");
		JSONObject json = JSONObject.fromObject(run("exeDataInit", "filePath", txt.getPath()));
		assertEquals("300", json.getString("statusCode"));
		assertEquals("不支持文件类型：(txt , " + txt.getPath() + ")", json.getString("message"));

		write(new File(root, "WEB-INF/t_di_out.sql"), "create table t_di_out (id int);");
		json = JSONObject.fromObject(run("exeDataInit", "filePath", initdata.getPath() + "/../WEB-INF/t_di_out.sql"));
		assertEquals("300", json.getString("statusCode"));
		assertTrue(json.getString("message"), json.getString("message").startsWith("执行失败：文件不在初始化数据目录下"));
		assertNull(queryValue("select table_name from information_schema.tables"
				+ " where table_schema = database() and table_name = 't_di_out'"));
	}

	/** schema表单中类型为空或无映射的列中止该文件并提示 */
	@Test
	public void refusesSchemaColumnsWithEmptyOrUnknownType() throws Exception {
		String[][] cases = { { "", "-不能为空" }, { "FOO", "-找不到对应关系" } };
		for (String[] c : cases) {
			File book = schemaBook(new XSSFWorkbook(), "t_di_bad_schema.xlsx", "t_di_bad",
					row("id", "INTEGER", "10", "", "N", "Y", "", "编号"), row("v", c[0], "10", "", "Y", "N", "", "值"));
			JSONObject json = JSONObject.fromObject(run("exeDataInit", "filePath", book.getPath()));
			assertEquals("300", json.getString("statusCode"));
			assertEquals("执行失败：列:v的类型:" + c[0] + c[1], json.getString("message").replaceAll("，.*", ""));
			assertNull(queryValue("select table_name from information_schema.tables"
					+ " where table_schema = database() and table_name = 't_di_bad'"));
		}
	}

	private static String run(String actorName, String... more) throws Exception {
		Call call = new Call("flag", "initData", "actorName", actorName);
		for (int i = 0; i + 1 < more.length; i += 2) {
			call.params.put(more[i], more[i + 1]);
		}
		call.sessionAttributes.put("usercode", "sysadmin");
		return call.post(new GovernorServlet()).output();
	}

	private static List<String> names(JSONArray tree) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tree.size(); i++) {
			names.add(tree.getJSONObject(i).getString("name"));
		}
		return names;
	}

	private static Object[] row(Object... cells) {
		return cells;
	}

	/** *_schema工作簿: 首个sheet从第3行列出表，表的sheet从第3行列出字段 */
	private static File schemaBook(Workbook wb, String name, String table, Object[]... cols) throws Exception {
		sheet(wb, "tables", row("表名", "说明"), row(), row(table, "测试表"));
		Object[][] rows = new Object[cols.length + 2][];
		rows[0] = row("表名", table);
		rows[1] = row("字段名", "类型", "长度", "精度", "是否为空", "是否主键", "默认值", "说明");
		System.arraycopy(cols, 0, rows, 2, cols.length);
		sheet(wb, table, rows);
		return save(wb, name);
	}

	private static void sheet(Workbook wb, String name, Object[]... rows) {
		Sheet sheet = wb.createSheet(name);
		CellStyle date = wb.createCellStyle();
		date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Object v = rows[r][c];
				Cell cell = row.createCell(c);
				if (v instanceof Double) {
					cell.setCellValue((Double) v);
				} else if (v instanceof java.util.Date) {
					cell.setCellValue((java.util.Date) v);
					cell.setCellStyle(date);
				} else if (v != null) {
					cell.setCellValue((String) v);
				}
			}
		}
	}

	private static File save(Workbook wb, String name) throws Exception {
		File f = new File(initdata, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return f;
	}

	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}
}

package com.valbetor.governor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbetor.governor.GovernorTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ScriptParseTest extends GovernorTest {

	/** 每条建表语句(连同其前的块注释)各存一个文件到脚本旁的create-scripts/ */
	@Test
	public void splitsCreateTableStatementsIntoOneFileEach() throws Exception {
		File dir = Files.createTempDirectory("t-script").toFile();
		File script = new File(dir, "all.sql");
		Files.write(script.toPath(), ("-- 全部建表脚本\n/* 表A */\ncreate table T_SP_A (\n  id int\n);\n\n"
				+ "CREATE TABLE t_sp_b (\n  id int\n);\n").getBytes("UTF-8"));

		File out = new File(dir, "create-scripts");
		out.mkdir();
		ScriptParse.main(new String[] { script.getPath() });

		String[] names = out.list();
		Arrays.sort(names);
		assertEquals("[create_table_t_sp_a.sql, create_table_t_sp_b.sql]", Arrays.toString(names));
		assertEquals("/* 表A */\ncreate table T_SP_A (\n  id int\n);", read(new File(out, names[0])));
		String b = read(new File(out, names[1]));
		assertTrue(b, b.trim().startsWith("CREATE TABLE t_sp_b (") && !b.contains("T_SP_A"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}

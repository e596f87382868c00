/*
 * Tests the genjava, tablescript, datamapping and ncmap targets through AntRunner, each on a fresh
 * copy of the example models in a temporary folder, and checks the files they write. models()
 * builds one folder that serves as both models and refmodels, so every relation between models
 * resolves inside it. Some tests then add a broken or extra model file, or change a target
 * property, and run again to check how the output changes.
 */
package cn.valbetor.ant;

import static cn.valbetor.ant.AntRunner.run;
import static cn.valbetor.ant.AntRunner.runFailing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Generators run from their tasks on the example models. */
public class GeneratorJobsTest {

	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, so generated files
	 * never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The example models with the base schema among them, in a folder that is also the reference folder. */
	private File models() throws Exception {
		// The name is fixed, so a second call in the same test copies into the same folder, and
		// the datamapping test can rebuild this path from tmp.getRoot().
		File dir = new File(tmp.getRoot(), "models");
		FileUtils.copyDirectory(new File("example/models"), dir);
		// Adds the base schema, which the acct models refer to, next to them.
		FileUtils.copyFile(new File("example/refmodels/base.dict.xml"), new File(dir, "base.dict.xml"));
		return dir;
	}

	private static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	@Test
	public void genJavaWritesClassesThatCompileAndSkipsFailingModelsWhenAsked() throws Exception {
		File dir = models();
		File gen = new File(tmp.getRoot(), "gen");
		run("genjava", "models=" + dir, "refmodels=" + dir, "gen.dir=" + gen);
		File account = new File(gen, "java/com/example/acct/Account.java");
		assertTrue(read(account).contains("private com.example.base.Status status;"));
		assertTrue(read(account).contains("public java.math.BigDecimal getBalance()"));
		assertTrue(read(new File(gen, "java/com/example/base/Status.java")).contains("closed(\"2\", \"Closed\");"));
		// Exactly two sources are expected (Account and Status), so any further generated class
		// makes the count fail.
		Collection<File> sources = FileUtils.listFiles(gen, new String[] { "java" }, true);
		assertEquals(2, sources.size());
		List<String> args = new ArrayList<String>();
		args.add("-d");
		args.add(tmp.newFolder("classes").getPath());
		for (File f : sources)
			args.add(f.getPath());
		// Compiling all sources together, with no classpath given, shows that the generated
		// classes compile against each other; 0 is the compiler's success code.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

		// The field in this schema has no type, which gives genjava a model it cannot generate.
		FileUtils.writeStringToFile(new File(dir, "bad.tables.xml"),
				"<schema id=\"bad\"><table id=\"t\" name=\"t\"><field id=\"f\"/></table></schema>", "UTF-8");
		File gen2 = new File(tmp.getRoot(), "gen2");
		// With the default failonerror this run must fail; the run below sets failonerror=false,
		// so it succeeds and logs the failure instead.
		runFailing("genjava", "models=" + dir, "refmodels=" + dir, "gen.dir=" + gen2);
		assertTrue(run("genjava", "models=" + dir, "refmodels=" + dir, "gen.dir=" + gen2, "failonerror=false").contains("生成类失败："));
		// Account is still written, so with failonerror=false a failing model is skipped rather
		// than stopping the others.
		assertTrue(new File(gen2, "java/com/example/acct/Account.java").exists());
	}

	@Test
	public void tableScriptWritesTablesKeysAndIndexes() throws Exception {
		File dir = models();
		// Adds a virtual table and a table with no name, to check both cases in one run.
		FileUtils.writeStringToFile(new File(dir, "log.tables.xml"), "<schema id=\"log\"><table id=\"v\" name=\"log_view\" virtual=\"true\">"
				+ "<field id=\"msg\" type=\"string\" fieldLength=\"80\"/></table><table id=\"noname\"/></schema>", "UTF-8");
		File script = new File(tmp.getRoot(), "tables.sql");
		String out = run("tablescript", "models=" + dir, "refmodels=" + dir, "script=" + script);
		// The nameless table is reported as schema id dot table id, and the run goes on.
		assertTrue(out.contains("表名为空：log.noname"));
		String sql = read(script);
		// Column lines start with a tab, and the key constraint is named PK_ plus the table name.
		assertTrue(sql, sql.contains("create table ACCT_ACCOUNT (\n\tACCTNO varchar2(20) not null,\n\tSTATUS char(1),\n"
				+ "\tBALANCE number(18,2),\n\tconstraint PK_ACCT_ACCOUNT primary key (ACCTNO)\n);"));
		assertTrue(sql, sql.contains("create index IDX_ACCT_STATUS on ACCT_ACCOUNT (STATUS);"));
		assertTrue(sql, sql.contains("comment on column ACCT_ACCOUNT.BALANCE is 'Balance';"));
		// Either way of writing the virtual table is accepted.
		assertTrue(sql.contains("LOG_VIEW varchar2") || sql.contains("create table LOG_VIEW"));

		run("tablescript", "models=" + dir, "refmodels=" + dir, "script=" + script, "genVir=false");
		assertFalse(read(script).contains("LOG_VIEW"));
		run("tablescript", "models=" + dir, "refmodels=" + dir, "script=" + script, "onlyIndex=true");
		// The script is overwritten on each run, so with onlyIndex=true its whole content is the
		// single index line.
		assertEquals("create index IDX_ACCT_STATUS on ACCT_ACCOUNT (STATUS);\n", read(script));
	}

	@Test
	public void dataMappingWritesAClassPerTransaction() throws Exception {
		File gen = new File(tmp.getRoot(), "gen");
		// models() creates tmp/models, so the refmodels path here names that same folder.
		run("datamapping", "models=" + models(), "refmodels=" + tmp.getRoot() + "/models", "gen.dir=" + gen);
		// The class name comes from transaction id openAcct with its first letter upper-cased.
		String java = read(new File(gen, "mapping/OpenAcctDataMapping.java"));
		// Fields sit two tabs deep because they belong to the nested class.
		assertTrue(java, java.contains("public static class Input {") && java.contains("\t\tprivate com.example.base.Status status;"));
		assertTrue(java, java.contains("public static class Output {") && java.contains("\t\tprivate java.math.BigDecimal balance;"));
	}

	@Test
	public void ncMapChangesEnumValuesAndWritesAlterAndUpdateScripts() throws Exception {
		File dir = models();
		File map = new File(tmp.getRoot(), "mapping.xml");
		// 1 and 2 change places, and 2's new value is the longest
		FileUtils.writeStringToFile(map, "<mapping><item filena=\"BASE.dict.xml\" fieldid=\"status\" value=\"1\" newValue=\"2\"/>"
				+ "<item filena=\"BASE.dict.xml\" fieldid=\"status\" value=\"2\" newValue=\"C'1\"/></mapping>", "UTF-8");
		run("ncmap", "models=" + dir, "refmodels=" + dir, "mapfile=" + map);
		String schema = read(new File(dir, "base.dict.xml"));
		// After the swap no value "1" is left, and the quote in the new value is kept as written.
		assertTrue(schema, schema.contains("value=\"2\"") && schema.contains("value=\"C'1\"") && !schema.contains("value=\"1\""));
		// Both scripts go to the parent of the models folder; only their prefixes are fixed, so
		// they are found by prefix.
		File[] alter = tmp.getRoot().listFiles((d, n) -> n.startsWith("alter_table-"));
		File[] update = tmp.getRoot().listFiles((d, n) -> n.startsWith("update_table-"));
		// The new width is 3, the length of the longest new value "C'1".
		assertEquals("alter table ACCT_ACCOUNT modify STATUS varchar2(3);\n", read(alter[0]));
		// A single case expression swaps 1 and 2 in one pass; the quote in C'1 is doubled inside
		// the SQL literal.
		assertEquals("update ACCT_ACCOUNT set STATUS = case STATUS when '1' then '2' when '2' then 'C''1' else STATUS end;\n", read(update[0]));

		FileUtils.writeStringToFile(map, "<mapping><item", "UTF-8");
		String out = runFailing("ncmap", "models=" + dir, "refmodels=" + dir, "mapfile=" + map);
		assertTrue(out, out.contains("映射文件无法解析"));

		FileUtils.writeStringToFile(map, "<mapping/>", "UTF-8");
		// Emptying the folder lets models() refill it with the original schema, undoing the first
		// run's rewrite.
		FileUtils.cleanDirectory(dir);
		run("ncmap", "models=" + models(), "refmodels=" + tmp.getRoot() + "/models", "mapfile=" + map);
		// The only alter_table file in the temporary root is still the one from the first run.
		assertEquals(1, tmp.getRoot().listFiles((d, n) -> n.startsWith("alter_table-")).length);
	}
}

/*
 * Exercises the database Ant targets and the DBToolkit, TableStructGenerator and
 * TableEnumValueCheck classes against an H2 database file kept in each test's temporary folder.
 * Before each test a settings file and an empty sql folder are created. props hands both to the
 * build as user properties, and query reads results back through DBToolkit. The tests run SQL
 * files through dbupdate, check transactions, and compare tables built from the example models
 * with their definitions.
 */
package cn.valbetor.ant;

import static cn.valbetor.ant.AntRunner.run;
import static cn.valbetor.ant.AntRunner.runFailing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valbetor.ant.model.DBToolkit;
import cn.valbetor.ant.tools.db.TableEnumValueCheck;
import cn.valbetor.ant.tools.db.TableStructGenerator;

import java.io.File;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The database jobs on an H2 database reached through the Oracle driver stand-in. */
public class DatabaseJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File settings;
	private File sqlDir;
	private String url;

	@Before
	public void database() throws Exception {
		// The JDBC URL keeps the Oracle thin prefix but names a file under the temporary folder,
		// so each test starts on an empty database.
		url = "jdbc:oracle:thin:@" + new File(tmp.getRoot(), "db").getAbsolutePath();
		settings = new File(tmp.getRoot(), "db.properties");
		// The settings file holds only the part after '@' as db.url, while the full url is passed
		// directly to the checkers below.
		FileUtils.writeStringToFile(settings, "db.url=" + url.substring(url.indexOf('@') + 1) + "\ndb.user=app\ndb.password=pw\n", "UTF-8");
		sqlDir = tmp.newFolder("sql");
	}

	private String[] props(String... more) {
		String[] base = { "db.settings=" + settings, "sql.dir=" + sqlDir };
		// The base properties come first, so a name repeated in more is set later and overrides
		// the base value.
		String[] ret = java.util.Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, ret, base.length, more.length);
		return ret;
	}

	/**
	 * Returns the first column of every row, each followed by ';', e.g. rows 1 and 3 give "1;3;".
	 * The connection is closed even if the query fails.
	 */
	private String query(String sql) throws Exception {
		DBToolkit db = DBToolkit.getDBToolkit(settings, "db.url", "db.user", "db.password");
		try {
			ResultSet rs = db.executeQuery(sql);
			StringBuilder sb = new StringBuilder();
			while (rs.next())
				sb.append(rs.getString(1)).append(';');
			return sb.toString();
		} finally {
			db.closeConnection();
		}
	}

	@Test
	public void dbUpdateRunsUtf8AndGbkFilesAndAbortsOnAFailingStatement() throws Exception {
		// One file is written as UTF-8 and the next as GBK. dbupdate must detect and log each
		// encoding and store both names intact.
		FileUtils.writeStringToFile(new File(sqlDir, "a.sql"), "create table t (name varchar2(20));\ninsert into t values ('中文');\n", "UTF-8");
		FileUtils.writeStringToFile(new File(sqlDir, "b.sql"), "create table u (name varchar2(20));\ninsert into u values ('汉字');\n", "GBK");
		String out = run("dbupdate", props());
		assertTrue(out, out.contains("自动分析编码：GBK") && out.contains("自动分析编码：UTF-8"));
		String names = query("select name from t union all select name from u");
		// Two two-character names, each followed by a ';', make six characters, so exactly two
		// rows came back.
		assertTrue(names, names.length() == 6 && names.contains("中文;") && names.contains("汉字;"));

		FileUtils.cleanDirectory(sqlDir);
		FileUtils.writeStringToFile(new File(sqlDir, "c.sql"), "insert into missing values (1);\n", "UTF-8");
		// A statement on a table that does not exist fails the target, and that statement is then
		// found in error.log in the working directory.
		runFailing("dbupdate", props());
		assertTrue(FileUtils.readFileToString(new File("error.log"), "UTF-8").contains("insert into missing values (1)"));

		FileUtils.cleanDirectory(sqlDir);
		// With the folder empty, dbupdate still succeeds and prints its no-files message.
		assertTrue(run("dbupdate", props()).contains("没有需要执行的sql文件"));
	}

	@Test
	public void dbToolkitRunsASqlFileInOneTransaction() throws Exception {
		File sql = new File(sqlDir, "x.sql");
		FileUtils.writeStringToFile(sql, "create table k (id number(5));\ninsert into k values (1);\n", "UTF-8");
		DBToolkit db = DBToolkit.getDBToolkit(settings, "db.url", "db.user", "db.password");
		db.executeSqlFile(sql, "UTF-8", false);
		// The insert of 2 is rolled back and the insert of 3 is committed, so with the 1 from the
		// file the table ends as 1 and 3.
		db.beginTransation();
		db.executeSQL("insert into k values (2)");
		db.rollback();
		db.executeSQL("insert into k values (3)");
		db.commit();
		ResultSet rs = db.executeQuery("select id from k");
		java.sql.Statement st = rs.getStatement();
		rs.close();
		// Closing the result set must also close the statement behind it.
		assertTrue(st.isClosed());
		db.closeConnection();
		assertEquals("1;3;", query("select id from k order by id"));
	}

	@Test
	public void tableChecksFindStructureDifferencesAndValuesOutsideTheEnumeration() throws Exception {
		File models = tmp.newFolder("models");
		FileUtils.copyDirectory(new File("example/models"), models);
		FileUtils.copyFile(new File("example/refmodels/base.dict.xml"), new File(models, "base.dict.xml"));
		FileUtils.writeStringToFile(new File(models, "cust.tables.xml"), "<schema id=\"cust\"><table id=\"customer\" name=\"cust_customer\">"
				+ "<field id=\"custNo\" type=\"string\" fieldLength=\"10\"/><field id=\"custState\" type=\"base.status\"/></table></schema>", "UTF-8");
		// The same models folder serves as both models and refmodels. tablescript writes its DDL
		// into the sql folder, so the next dbupdate creates the tables.
		String[] load = { "models=" + models, "refmodels=" + models, "script=" + new File(sqlDir, "tables.sql") };
		run("tablescript", load);
		java.util.List<cn.valbetor.ltts.frw.model.db.Table> tables = ModelJobsTest.loader().getSourceTables();
		// Reverses the list when acct_account comes first, so the checks below see the tables in
		// one fixed order.
		if (tables.get(0).getName().equals("acct_account"))
			java.util.Collections.reverse(tables);
		run("dbupdate", props());

		File report = new File(tmp.getRoot(), "struct.txt");
		TableStructGenerator.checkTableStruct(tables, report.getPath(), url, "app", "pw", false);
		// Tables freshly created from their definitions must give an empty difference report.
		assertEquals("", FileUtils.readFileToString(report, "UTF-8").trim());

		// This second script changes two column types, drops an index and inserts rows including
		// status 9 and custState 3. It also adds two tables and puts a same-named cust_customer
		// with a primary key in another schema.
		FileUtils.writeStringToFile(new File(sqlDir, "tables.sql"), "alter table acct_account alter column balance set data type number(10,2);\n"
				+ "alter table acct_account alter column status set data type char(3);\n"
				+ "drop index idx_acct_status;\ninsert into acct_account values ('A1', '9', 1);\ninsert into acct_account values ('A2', '1', 1);\n"
				+ "insert into cust_customer values ('C1', '1');\ninsert into cust_customer values ('C2', '3');\n"
				+ "create table cust_visit (visitno varchar2(10), visittime timestamp);\ncreate table cust_note (noteno varchar2(10), memo varchar2(10));\n"
				+ "create schema other;\ncreate table other.cust_customer (custno varchar2(10) primary key);\n", "UTF-8");
		run("dbupdate", props());
		// first in path order: a type with no column type mapping, and a relation field beside a column count difference
		FileUtils.writeStringToFile(new File(models, "a.tables.xml"), "<schema id=\"a\"><table id=\"visit\" name=\"cust_visit\">"
				+ "<field id=\"visitNo\" type=\"string\" fieldLength=\"10\"/><field id=\"visitTime\" type=\"dateTime\"/></table>"
				+ "<table id=\"note\" name=\"cust_note\"><field id=\"noteNo\" type=\"string\" fieldLength=\"10\"/>"
				+ "<field id=\"cust\" type=\"string\" relation=\"customer\"/></table></schema>", "UTF-8");
		// load rereads the models, now including a.tables.xml, so the check below also covers
		// cust_visit and cust_note.
		run("load", load);
		TableStructGenerator.checkTableStruct(ModelJobsTest.loader().getSourceTables(), report.getPath(), url, "app", "pw", false);
		String diff = FileUtils.readFileToString(report, "UTF-8");
		assertTrue(diff, diff.contains("BALANCE") && diff.contains("IDX_ACCT_STATUS") && diff.contains("STATUS:------------长度: (3) 与定义: (1)"));
		assertTrue(diff, diff.contains("VISITTIME:------------类型: TIMESTAMP 与定义: DATETIME不一致") && diff.contains("[MEMO, NOTENO] 和定义文件的字段个数不等[NOTENO]"));
		// Neither the ACCTNO column nor any primary key difference may appear, so the other
		// schema's cust_customer is left out of the comparison.
		assertFalse(diff, diff.contains("ACCTNO") || diff.contains("主键"));

		File values = new File(tmp.getRoot(), "values.txt");
		TableEnumValueCheck.checkTableValue(tables, values.getPath(), url, "app", "pw");
		String bad = FileUtils.readFileToString(values, "UTF-8");
		assertTrue(bad, bad.contains("-----字段 ：custstate\n             合法值为：[1, 2]\n             Error  : 表中不合法合字段值为：[3]\n"));
		// The status check is reported with its distinct query, and row keys such as A2 never
		// appear in the report.
		assertTrue(bad, bad.contains("表：acct_account   sql  ：select distinct status") && !bad.contains("A2"));
	}
}

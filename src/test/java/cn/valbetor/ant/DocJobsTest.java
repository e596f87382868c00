/*
 * Tests the appdoc, doc and exceldoc targets and DictExcelImplProcessor on copies of the example
 * models. The models are placed with the base dictionary in app/acct, so the project is named acct
 * and app is the modules folder. Each target's outputs are read back: man files and index.xml
 * under doc, rendered html, pdf page content and xls workbooks. pdfText reads raw page content
 * streams, so text checks look for text-show operators such as "( closed )Tj". cells and links
 * flatten sheets into strings to match against.
 */
package cn.valbetor.ant;

import static cn.valbetor.ant.AntRunner.run;
import static cn.valbetor.ant.AntRunner.runFailing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valbetor.ant.task.doc.nj.excel.tools.DictExcelImplProcessor;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.dm.Schema;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;

/** Documents of the example models, with the base schema among the source models. */
public class DocJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File models;
	private File doc;

	@Before
	public void layOut() throws Exception {
		// newFolder with two names makes app/acct, and its parent is passed as app.modules.
		models = tmp.newFolder("app", "acct");
		FileUtils.copyDirectory(new File("example/models"), models);
		FileUtils.copyFile(new File("example/refmodels/base.dict.xml"), new File(models, "base.dict.xml"));
		doc = tmp.newFolder("doc");
	}

	private String[] props(String... more) {
		// Extra properties come after these, so a repeated name such as app.modules takes the
		// later value.
		String[] base = { "models=" + models, "refmodels=" + models, "doc.dir=" + doc, "app.modules=" + models.getParent() };
		String[] ret = java.util.Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, ret, base.length, more.length);
		return ret;
	}

	private static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	/** The text drawn on the pdf's pages (nutzdoc's built-in font draws Latin text only). */
	private static String pdfText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder sb = new StringBuilder();
		// PDF pages are numbered from 1, and ISO-8859-1 turns each content byte into one
		// character, so operators survive unchanged.
		for (int i = 1; i <= reader.getNumberOfPages(); i++)
			sb.append(new String(reader.getPageContent(i), "ISO-8859-1"));
		return sb.toString();
	}

	@Test
	public void appDocWritesEachProjectsZdocTheCombinedIndexAndHtmlAndPdf() throws Exception {
		run("appdoc", props());
		File zdoc = new File(doc, "zdoc/acct");
		// The acct project's zdoc holds one man page per transaction, a transaction list, a
		// preface table with the project version and its own index.
		assertTrue(read(new File(zdoc, "trans/openAcct.flowtrans.xml.man")).contains("|| acctNo || Account number || string ||"));
		assertTrue(read(new File(zdoc, "trans/trans_list.man")).contains("|| openAcct || Open account ||"));
		assertTrue(read(new File(zdoc, "ltts_preface.man")).contains("|| 版本 || 1.0.0-SNAPSHOT ||"));
		assertTrue(read(new File(zdoc, "index.xml")).contains("<doc path=\"acct.tables.xml.man\"/>"));
		// The combined index nests each project under a doc entry named after it, and
		// ltts_modules.man lists the project with its document kinds.
		String index = read(new File(doc, "zdoc/index.xml"));
		assertTrue(index, index.contains("<doc path=\"acct\" title=\"acct\">") && index.contains("<doc path=\"openAcct.flowtrans.xml.man\"/>"));
		assertTrue(read(new File(doc, "zdoc/ltts_modules.man")).contains("|| acct || 交易 元数据 ||"));
		assertTrue(read(new File(doc, "app.html/acct/trans/openAcct.flowtrans.xml.html")).contains("<td> acctNo </td>"));
		assertTrue(pdfText(new File(doc, "app.pdf")).contains("( acct_account Account)Tj"));

		// With app.modules pointing at a missing folder and a fresh doc folder, the run fails with
		// a message naming the missing zdoc/ folder.
		String out = runFailing("appdoc", props("app.modules=" + new File(tmp.getRoot(), "none"), "doc.dir=" + tmp.newFolder("nodoc")));
		assertTrue(out, out.contains("zdoc/' not exists"));
	}

	@Test
	public void appDocOfTypeDbCollectsTheProjectsTablePages() throws Exception {
		// acctx shares the prefix acct, and its table page must land under acctx alone, never
		// under acct.
		File sibling = tmp.newFolder("app", "acctx"); // a project whose name starts with "acct"
		FileUtils.copyFile(new File(models, "pom.xml"), new File(sibling, "pom.xml"));
		FileUtils.writeStringToFile(new File(sibling, "x.tables.xml"), "<schema id=\"x\"><table id=\"t\" name=\"x_t\"/></schema>", "UTF-8");
		// appdoc.type=db gathers table pages under a tables entry, and models is widened to app so
		// that both projects are read.
		run("appdoc", props("appdoc.type=db", "models=" + models.getParent(), "refmodels=" + models.getParent()));
		assertTrue(new File(doc, "zdoc/acctx/tables/x.tables.xml.man").exists());
		assertFalse(new File(doc, "zdoc/acct/tables/x.tables.xml.man").exists());
		String index = read(new File(doc, "zdoc/index.xml"));
		assertTrue(index, index.contains("<doc path=\"tables\" title=\"表\">") && index.contains("<doc path=\"acct.tables.xml.man\"/>"));
		assertTrue(read(new File(doc, "zdoc/ltts_modules.man")).contains("|| acct || 表 ||"));
		assertTrue(read(new File(doc, "app.html/acct/tables/acct.tables.xml.html")).contains("<td> acctNo </td>"));
		assertTrue(pdfText(new File(doc, "app.pdf")).contains("( acctNo )Tj"));
	}

	@Test
	public void docWritesManFilesAndRendersThemForEachType() throws Exception {
		// Each doc type is a separate run, writing man files to manroot_<type>, html to
		// dest_<type>.html and a pdf to dest_<type>.pdf under doc.
		for (String type : new String[] { "doc", "trans", "tables", "dict" })
			run("doc", props("doc.type=" + type));
		String trans = read(new File(doc, "manroot_trans/trans/dp/openAcct.flowtrans.xml.man"));
		assertTrue(trans, trans.contains("|| balance || Balance || amount ||") && trans.contains("|| branch || Branch || string ||"));
		// Transaction pages are grouped by their package dp, whose index entry carries a title.
		assertTrue(read(new File(doc, "manroot_trans/index.xml")).contains("<doc path=\"dp\" title=\"存款\">"));
		assertTrue(new File(doc, "manroot_doc/trans/dp/openAcct.flowtrans.xml.man").exists());
		assertTrue(read(new File(doc, "manroot_tables/acct/account.man")).contains("|| acctNo || Account number || string || 20 || false || true ||"));
		assertTrue(read(new File(doc, "manroot_dict/base/status.man")).contains("|| 2 || closed || Closed ||"));
		assertTrue(read(new File(doc, "manroot_dict/index.xml")).contains("<doc path=\"status.man\"/>"));
		assertTrue(read(new File(doc, "dest_trans.html/trans/dp/openAcct.flowtrans.xml.html")).contains("<td> branch </td>"));
		assertTrue(read(new File(doc, "dest_tables.html/acct/account.html")).contains("<td> acctNo </td>"));
		assertTrue(pdfText(new File(doc, "dest_dict.pdf")).contains("( closed )Tj"));
		assertTrue(pdfText(new File(doc, "dest_doc.pdf")).contains("( acctNo )Tj"));
	}

	private static String cells(HSSFSheet sheet) {
		StringBuilder sb = new StringBuilder();
		// Gives every cell's text, row by row, each followed by '|', so adjacent cells read as
		// "BALANCE|Balance|number(18,2)".
		for (Row row : sheet)
			for (Cell cell : row)
				sb.append(cell.toString()).append('|');
		return sb.toString();
	}

	/** The text of each cell that holds a hyperlink, each followed by a comma. */
	private static String links(HSSFSheet... sheets) {
		StringBuilder sb = new StringBuilder();
		for (HSSFSheet sheet : sheets)
			for (Row row : sheet)
				for (Cell cell : row)
					if (cell.getHyperlink() != null)
						sb.append(cell).append(',');
		return sb.toString();
	}

	@Test
	public void excelDocWritesAnOverviewAndASheetPerModelForEachDoctype() throws Exception {
		// Adds a cust table schema and a three-code error file beside the example models.
		FileUtils.writeStringToFile(new File(models, "cust.tables.xml"), "<schema id=\"cust\" longname=\"Customers\"><table id=\"customer\" name=\"cust_customer\">"
				+ "<field id=\"openDate\" longname=\"Open date\" type=\"date\"/></table></schema>", "UTF-8");
		FileUtils.writeStringToFile(new File(models, "custErrors.error.xml"), "<globalErrorConf id=\"custErrors\" longname=\"Customer errors\">"
				+ "<errorConfs id=\"CA\" longname=\"A\"/><errorConfs id=\"CB\" longname=\"B\"/><errorConfs id=\"CC\" longname=\"C\"/></globalErrorConf>", "UTF-8");
		// Each row gives an excel.type, a sheet that the workbook must contain, and text that
		// sheet must hold.
		String[][] expected = { { "table", "Accounts", "BALANCE|Balance|number(18,2)" }, { "dict", "Base types", "ACCTNO|Account number|string" },
				{ "tran", "Openaccount", "输出接口：|" }, { "intf", "Openaccount", "acctNo|Account number|string|是" },
				{ "error", "Account errors", "AC0001" }, { "nsql", "Account SQL", "selAcct" }, { "service", "Account services", "qryAcct" } };
		for (String[] e : expected) {
			run("exceldoc", props("excel.type=" + e[0]));
			HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(new File(doc, e[0] + ".xls")));
			// The first sheet, the overview, has a name starting with the type.
			assertTrue(e[0], book.getSheetName(0).startsWith(e[0]));
			assertTrue(e[0] + ": " + cells(book.getSheet(e[1])), cells(book.getSheet(e[1])).contains(e[2]));
		}
		String table = cells(new HSSFWorkbook(new FileInputStream(new File(doc, "table.xls"))).getSheet("Accounts"));
		// STATUS must show char(1), and the cust schema's date field appears on a sheet named by
		// the schema's longname.
		assertTrue(table, table.contains("STATUS|Status|char(1)|"));
		String cust = cells(new HSSFWorkbook(new FileInputStream(new File(doc, "table.xls"))).getSheet("Customers"));
		assertTrue(cust, cust.contains("OPENDATE|Open date|date|"));
		// CB sits on its block's second row, under an empty category cell
		String linked = links(new HSSFWorkbook(new FileInputStream(new File(doc, "error.xls"))).getSheetAt(0));
		// Codes on later rows of a block must be linked too, not only the first one.
		assertTrue(linked, linked.contains("CA,") && linked.contains("CB,"));
		String tran = cells(new HSSFWorkbook(new FileInputStream(new File(doc, "tran.xls"))).getSheet("Openaccount"));
		// Output fields come under 输出接口： and attribute fields after 属性接口：, and acctNo must not
		// appear anywhere from the output heading on.
		assertTrue(tran, tran.matches(".*输出接口：.*balance.*属性接口：.*branch.*"));
		assertFalse(tran, tran.substring(tran.indexOf("输出接口：")).contains("acctNo"));
		File blocked = tmp.newFolder("blocked"); // each workbook's name is taken by a folder
		for (String type : new String[] { "table", "dict", "tran", "intf", "service" }) {
			new File(blocked, type + ".xls").mkdir();
			// Writing the workbook then fails for each of these types, and the
			// FileNotFoundException shows in the build failure message.
			assertTrue(runFailing("exceldoc", props("excel.type=" + type, "doc.dir=" + blocked)).contains("FileNotFoundException"));
		}

		new File(models, "acctErrors.error.xml").delete();
		new File(models, "custErrors.error.xml").delete();
		new File(doc, "error.xls").delete();
		// With no error models left, the run prints its no-data message for the type and writes no
		// workbook.
		assertTrue(run("exceldoc", props("excel.type=error")).contains("没有要生成，类型:error的数据！"));
		assertFalse(new File(doc, "error.xls").exists());
		assertEquals(0, new File(doc, "error.xls").length());
	}

	@Test
	public void excelDocNsqlWritesEachStatementsRowsOnceUnderItWithItsSqlMerged() throws Exception {
		run("exceldoc", props("excel.type=nsql"));
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(new File(doc, "nsql.xls"))).getSheet("Account SQL");
		String cells = cells(sheet);
		assertTrue(cells, cells.matches(".*selAcct.*acctNo\\|String\\|.*updStatus.*status\\|String\\|.*"));
		// Splitting on acctNo|String| gives two parts, so that parameter row occurs once and is
		// not repeated under later statements.
		assertEquals(cells, 2, cells.split("acctNo\\|String\\|").length);
		// There is one merged region per statement. On its first row, cell C holds "sql：" and
		// columns D to F, within that one row, hold the statement text.
		assertEquals(2, sheet.getNumMergedRegions());
		for (int i = 0; i < 2; i++) {
			CellRangeAddress merged = sheet.getMergedRegion(i);
			Row row = sheet.getRow(merged.getFirstRow());
			assertEquals("sql：", row.getCell(2).toString());
			assertTrue(row.getCell(3).toString().startsWith(i == 0 ? "select" : "update"));
			assertEquals(merged.getFirstRow() + ":3-5", merged.getLastRow() + ":" + merged.getFirstColumn() + "-" + merged.getLastColumn());
		}
	}

	@Test
	public void dictWorkbookOfSeparateListsHasTheEnumSheetWhenASchemaHoldsOnlyTables() throws Exception {
		// three tables, so the overview's second (and last) row of this block has an empty category cell
		FileUtils.writeStringToFile(new File(models, "cust.dict.xml"), "<schema id=\"cust\" longname=\"Customers\">"
				+ "<restrictionType id=\"level\" longname=\"level\" base=\"string\"><enumeration id=\"low\" value=\"L\" longname=\"Low\"/>"
				+ "<enumeration id=\"high\" value=\"H\" longname=\"High\"/><subEnum id=\"lows\" enums=\"low\" longname=\"Lows\"/></restrictionType>"
				+ "<table id=\"a\" name=\"ca\"/><table id=\"b\" name=\"cb\"/><table id=\"c\" name=\"cc\"/><defaultComplexType id=\"ca\" longname=\"A\" dict=\"true\">"
				+ "<element id=\"lv\" longname=\"Level\" type=\"cust.level\"/></defaultComplexType><defaultComplexType id=\"cb\" longname=\"B\" dict=\"true\"/>"
				+ "<defaultComplexType id=\"cc\" longname=\"C\" dict=\"true\"/></schema>", "UTF-8");
		// Runs load so that ModelJobsTest.loader() has the source models, cust.dict.xml among
		// them.
		run("load", props());
		java.util.Map<String, Schema> schemas = new java.util.HashMap<String, Schema>();
		// Keeps each Schema source model under its id.
		for (ModelFileAware m : ModelJobsTest.loader().getSourceModels())
			if (m instanceof Schema)
				schemas.put(m.getId(), (Schema) m);
		File file = new File(doc, "dicts.xls");
		// Passes the three schemas, then base and cust, then an empty list, and the workbook is
		// written to dicts.xls.
		new DictExcelImplProcessor().process(Arrays.asList(schemas.get("acct"), schemas.get("base"), schemas.get("cust")),
				Arrays.asList(schemas.get("base"), schemas.get("cust")), new ArrayList<Schema>(), file);
		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file));
		String enums = cells(book.getSheet("base"));
		// The base sheet holds the status enumeration, with the row for value 2 showing id closed
		// and longname Closed.
		assertTrue(enums, enums.contains("枚举ID:|status|") && enums.contains("closed|2|Closed|"));
		// Two parts means the sub-enum heading appears exactly once on the cust sheet.
		assertEquals(2, cells(book.getSheet("cust")).split("子枚举列表：").length);
		String linked = links(book.getSheetAt(0), book.getSheet("Customers"));
		// Links must reach both the cb table entry and the cust.level type of element lv.
		assertTrue(linked, linked.contains("cb,") && linked.contains("cust.level,"));
	}
}

/*
 * Tests model loading, validation and schema collection: each test builds a models folder from
 * example/models plus extra files, runs a target, and checks either the logged output or the
 * loader the run left behind. loader() reads that loader from the shared AntRunner project, so it
 * is only meaningful after a run has registered it under "loader". The counts asserted here depend
 * on the current contents of example/models.
 */
package cn.valbetor.ant;

import static cn.valbetor.ant.AntRunner.run;
import static cn.valbetor.ant.AntRunner.runFailing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.valbetor.ant.model.AntModelLoader;
import cn.valbetor.ant.task.ModelLoadTask;
import cn.valbetor.ant.tools.db.SchemaCollector;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.dm.SimpleType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads the models of example/models with example/refmodels as reference, as the example build does. */
public class ModelJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the loader of the most recent run, since each run replaces the reference.
	 */
	static AntModelLoader loader() {
		return ((ModelLoadTask) AntRunner.project.getReference("loader")).getModelLoader();
	}

	/**
	 * files holds name, content pairs, so its length must be even: models("a.xml", "<a/>") adds
	 * one file. A name may include a subfolder.
	 */
	private File models(String... files) throws Exception {
		File dir = tmp.newFolder();
		FileUtils.copyDirectory(new File("example/models"), dir);
		for (int i = 0; i < files.length; i += 2)
			FileUtils.writeStringToFile(new File(dir, files[i]), files[i + 1], "UTF-8");
		return dir;
	}

	@Test
	public void loadKeepsSourceModelsApartFromReferencesAndResolvesRelations() throws Exception {
		// The reference folder holds a jar, so references are read from jar entries under models/.
		File refs = tmp.newFolder("refs");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(refs, "base.jar")));
		jar.putNextEntry(new JarEntry("models/base.dict.xml"));
		jar.write(FileUtils.readFileToByteArray(new File("example/refmodels/base.dict.xml")));
		jar.putNextEntry(new JarEntry("models/bad.dict.xml"));
		jar.write("<schema".getBytes("UTF-8"));
		jar.close();
		// notes.xml has no model root element and broken.xml is cut off, so both source files fail
		// to parse.
		String out = run("validate", "models=" + models("notes.xml", "<notes/>", "broken.xml", "<schema"), "refmodels=" + refs);
		assertTrue(out, out.contains("无法解析模型：") && out.contains("notes.xml"));
		// The (?s) flag lets .* span lines; the error names the jar entry as jar path, "!", entry
		// path, followed by the XML parser's message.
		assertTrue(out, out.matches("(?s).*ERROR ltts - \\S*base.jar!models/bad.dict.xml: XML document structures must start and end.*"));
		assertFalse(out, out.contains("NOP"));
		AntModelLoader loader = loader();
		// These numbers change if files are added to or removed from example/models.
		assertEquals(5, loader.getSourceModels().size());
		assertEquals(1, loader.getSourceTrans().size());
		assertEquals(1, loader.getSourceTables().size());
		assertEquals(6, loader.loadCount);

		Table account = loader.getSourceTables().get(0);
		List<Field> fields = account.getFields();
		// The account's second field has its type resolved to the base.status restriction from the
		// jar.
		RestrictionType status = (RestrictionType) fields.get(1).getTypeObj();
		assertEquals("base.status", status.getFullId());
		assertEquals("2", status.getEnumerations().get(1).getValue());
		assertEquals("fixString", status.getRootBaseType().getId());
		assertTrue(fields.get(0).getTypeObj() instanceof SimpleType);
		// The same object is returned, so relations point to the loaded reference model and not to
		// a copy of it.
		assertSame(status, loader.getRefModelById(RestrictionType.class, "base.status"));

		loader.clear();
		// Loading one file with an empty reference set still yields the transaction.
		loader.load(new java.util.HashSet<File>(java.util.Arrays.asList(new File("example/models/dp/openAcct.flowtrans.xml"))), new java.util.HashSet<File>());
		assertEquals(1, loader.getSourceTrans().size());
	}

	@Test
	public void loadFailsOnAModelIdDefinedTwice() throws Exception {
		// copy.xml repeats the openAcct transaction under a new file name, so the id is defined
		// twice.
		File dir = models("copy.xml", FileUtils.readFileToString(new File("example/models/dp/openAcct.flowtrans.xml"), "UTF-8"));
		String out = runFailing("load", "models=" + dir);
		// The temporary folder has a generated name, so the message must name where the duplicate
		// was found.
		assertTrue(out, out.contains("定义重复：openAcct") && out.contains(dir.getName()));
	}

	@Test
	public void validateReportsTheLineOfAMissingAttributeAndOfARelationToNothing() throws Exception {
		String bad = "<schema id=\"bad\">\n<table id=\"t\" name=\"t\">\n<field id=\"a\"\n type=\"base.nothing\"/>\n"
				+ "<field id=\"b\"/>\n</table>\n</schema>\n";
		File dir = models("bad.tables.xml", bad);
		assertTrue(runFailing("validate", "models=" + dir).contains("bad.tables.xml ,效验失败"));
		// With failonerror=false the run returns every error instead of stopping at the first
		// failing file.
		String err = run("validate", "models=" + dir, "failonerror=false");
		assertTrue(err, err.contains("bad:4-type base.nothing names no model"));
		assertTrue(err, err.contains("bad:5-type is required"));
	}

	@Test
	public void schemaCollectorFindsSchemaFilesAndParsesThem() throws Exception {
		// The folder mixes the example models with a pom.xml, a transaction file and a second copy
		// of the base schema in a subfolder; only two of these files are collected.
		File dir = models("pom.xml", "<schema/>", "sub/other.xml", "<flowTransactionConf id=\"x\"/>");
		FileUtils.copyFile(new File("example/refmodels/base.dict.xml"), new File(dir, "sub/base.dict.xml"));
		List<File> files = new ArrayList<File>();
		SchemaCollector.collectSchemas(dir, files);
		assertEquals(2, files.size());
		List<ModelFileAware> schemas = new ArrayList<ModelFileAware>();
		SchemaCollector.collectModels(files, schemas);
		assertEquals(2, schemas.size());
		assertTrue(schemas.get(0) instanceof Schema);
	}
}

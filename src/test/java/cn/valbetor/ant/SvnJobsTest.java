/*
 * Tests the diff-list, diff-pkg and revert targets, and DiffMain and RevertMain called directly,
 * on an SVN working copy. Before each test, checkout() creates a local repository with SVNKit,
 * commits src and conf, then makes one change of each kind: a modified file, an added one,
 * unversioned files, and a deleted one. The tests then check which of these the jobs list,
 * package, restore or remove.
 */
package cn.valbetor.ant;

import static cn.valbetor.ant.AntRunner.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.valbetor.ant.tools.diff.DiffMain;
import cn.valbetor.ant.tools.revert.RevertMain;

import java.io.File;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

/** Runs the SVN jobs on a working copy of a local repository made with SVNKit. */
public class SvnJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File wc;
	/**
	 * JUnit makes a new test object for each test, so each test gets its own client manager.
	 */
	private final SVNClientManager svn = SVNClientManager.newInstance();

	@Before
	public void checkout() throws Exception {
		// A new file repository in the temporary folder; its URL is used for the checkout.
		SVNURL url = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		wc = new File(tmp.getRoot(), "wc");
		// Checking out the empty repository gives an empty working copy to add files to.
		svn.getUpdateClient().doCheckout(url, wc, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		write("src/A.java", "class A {}");
		write("conf/b.xml", "<b/>");
		write("conf/gone.xml", "<g/>");
		// Adds both folders with everything under them, so the commit includes A.java, b.xml and
		// gone.xml.
		svn.getWCClient().doAdd(new File[] { new File(wc, "src"), new File(wc, "conf") }, false, false, false, SVNDepth.INFINITY,
				false, false, true);
		// This commit is the base that the local changes below are compared against.
		svn.getCommitClient().doCommit(new File[] { wc }, false, "init", null, null, false, false, SVNDepth.INFINITY);
		// local changes: one modified, one added, one unversioned, one deleted, one ignored
		write("src/A.java", "class A { int x; }");
		write("src/New.java", "class New {}");
		// New.java is scheduled for addition but never committed, unlike extra.xml, which stays
		// unversioned.
		svn.getWCClient().doAdd(new File(wc, "src/New.java"), false, false, false, SVNDepth.EMPTY, false, false);
		write("conf/extra.xml", "<e/>");
		write("target/out.class", "x");
		// A plain file delete, not svn delete, so the file is missing rather than scheduled for
		// deletion.
		new File(wc, "conf/gone.xml").delete();
	}

	private void write(String path, String content) throws Exception {
		FileUtils.writeStringToFile(new File(wc, path), content, "UTF-8");
	}

	@Test
	public void diffListNamesTheChangesAndDiffPackageHoldsThem() throws Exception {
		File diffDir = new File(tmp.getRoot(), "diff");
		// diff.name sets the file names app-diff.txt and app-diff.jar, and both targets share it.
		String[] props = { "svn.dir=" + wc, "diff.dir=" + diffDir, "diff.name=app" };
		run("diff-list", props);
		String list = FileUtils.readFileToString(new File(diffDir, "app-diff.txt"), "UTF-8");
		// Sections come in the order #modify, #add, #delete, with paths relative to the working
		// copy; the order inside #add is not fixed, so it is checked separately.
		assertTrue(list, list.matches("(?s)#modify\\s+src/A.java\\s+#add\\s+.*#delete\\s+conf/gone.xml\\s*"));
		String adds = list.substring(list.indexOf("#add"), list.indexOf("#delete"));
		assertTrue(adds, adds.contains("src/New.java") && adds.contains("conf/extra.xml"));
		assertFalse("ignores leave target out", list.contains("target"));

		run("diff-pkg", props);
		JarFile jar = new JarFile(new File(diffDir, "app-diff.jar"));
		try {
			assertTrue(jar.getEntry("src/A.java") != null && jar.getEntry("src/New.java") != null);
			// The jar holds changed and added files only; unchanged b.xml is left out.
			assertTrue(jar.getEntry("conf/extra.xml") != null && jar.getEntry("conf/b.xml") == null);
			Manifest m = jar.getManifest();
			// Each manifest list ends every path with a comma.
			assertEquals("src/A.java,", m.getMainAttributes().getValue("modify-files"));
			assertEquals("conf/gone.xml,", m.getMainAttributes().getValue("delete-files"));
			assertTrue(m.getMainAttributes().getValue("add-files").contains("src/New.java,"));
		} finally {
			jar.close();
		}

		// Calling DiffMain with the name "all" writes all-diff.txt in the same folder.
		new DiffMain(diffDir, wc, "all", DiffMain.TYPE.gen_diff_list_files, null, null).generate();
		assertTrue(FileUtils.readFileToString(new File(diffDir, "all-diff.txt"), "UTF-8").contains("src/A.java"));
	}

	@Test
	public void revertRestoresTheWorkingCopyAndDeletesUnversionedFiles() throws Exception {
		// Restores the committed text and gone.xml, and removes extra.xml, New.java and target.
		run("revert", "svn.dir=" + wc);
		assertEquals("class A {}", FileUtils.readFileToString(new File(wc, "src/A.java"), "UTF-8"));
		assertTrue(new File(wc, "conf/gone.xml").exists());
		assertFalse(new File(wc, "conf/extra.xml").exists());
		assertFalse(new File(wc, "src/New.java").exists());
		assertFalse(new File(wc, "target").exists());
	}

	@Test
	public void revertMainWithOnlyUnversionedKeepsLocalEdits() throws Exception {
		// The third argument "true" limits the revert to unversioned files, so edits and the
		// scheduled New.java stay while extra.xml and target go.
		RevertMain.main(new String[] { wc.getPath(), "unused", "true" });
		assertEquals("class A { int x; }", FileUtils.readFileToString(new File(wc, "src/A.java"), "UTF-8"));
		assertTrue(new File(wc, "src/New.java").exists());
		assertFalse(new File(wc, "conf/extra.xml").exists());
		assertFalse(new File(wc, "target").exists());
	}
}

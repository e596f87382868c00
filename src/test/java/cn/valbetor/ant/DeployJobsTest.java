/*
 * Tests the deploy, backup and rollback targets on an app folder holding keep.txt, mod.txt and
 * del.txt, with diff jars placed under release/diff/app. diffJar writes a jar whose manifest
 * carries the add-files, modify-files and delete-files lists and whose entries hold the files' new
 * contents, then sets the jar's modification time. Backup must save what a deploy would overwrite
 * or delete into an -old.jar, and rollback must replay that jar to restore the folder.
 */
package cn.valbetor.ant;

import static cn.valbetor.ant.AntRunner.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Deploy, backup and rollback of diff jars on release/diff/app and release/backup/app. */
public class DeployJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File app;
	private File diffDir;
	private String[] props;

	@Before
	public void layOut() throws Exception {
		app = tmp.newFolder("app");
		write(app, "keep.txt", "keep");
		write(app, "mod.txt", "v1");
		write(app, "del.txt", "del");
		diffDir = new File(tmp.getRoot(), "release/diff/app");
		diffDir.mkdirs();
		props = new String[] { "app.dir=" + app, "deploy.diffdir=" + diffDir, "backup.dir=" + new File(tmp.getRoot(), "release/backup/app") };
	}

	private static void write(File dir, String path, String content) throws Exception {
		FileUtils.writeStringToFile(new File(dir, path), content, "UTF-8");
	}

	/**
	 * The entries alternate path and content, e.g. "mod.txt", "v2" makes one entry.
	 */
	private File diffJar(String name, long time, String adds, String modifies, String deletes, String... entries) throws Exception {
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		String[][] lists = { { "add-files", adds }, { "modify-files", modifies }, { "delete-files", deletes } };
		for (String[] list : lists)
			if (list[1] != null) // null leaves the list out of the manifest
				m.getMainAttributes().putValue(list[0], list[1]);
		File jar = new File(diffDir, name);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), m);
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new JarEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		// The time is set after close, because closing writes the rest of the jar and would move
		// the time again.
		jar.setLastModified(time);
		return jar;
	}

	private String read(String path) throws Exception {
		return FileUtils.readFileToString(new File(app, path), "UTF-8");
	}

	@Test
	public void deployAppliesEachDiffJarOldestFirst() throws Exception {
		diffJar("b-diff.jar", 2000000000000L, "", "mod.txt,", "", "mod.txt", "v3");
		// a-diff.jar has the smaller time, so it is applied first, and b-diff.jar's v3 is what
		// remains in mod.txt.
		diffJar("a-diff.jar", 1000000000000L, "dir/new.txt,", "mod.txt,", "del.txt,", "mod.txt", "v2", "dir/new.txt", "new");
		run("deploy", props);
		assertEquals("v3", read("mod.txt"));
		assertEquals("new", read("dir/new.txt"));
		assertFalse(new File(app, "del.txt").exists());
		assertEquals("keep", read("keep.txt"));
		// The jar's manifest must not be copied into the app folder.
		assertFalse(new File(app, "META-INF").exists());
	}

	@Test
	public void backupThenRollbackRestoresTheAppAsItWas() throws Exception {
		diffJar("app-20260101-diff.jar", 1000000000000L, "dir/new.txt,", "mod.txt,", "del.txt,", "mod.txt", "v2", "dir/new.txt", "new");
		// An add-only jar, to see what backup saves when no existing file is touched.
		diffJar("add-diff.jar", 1000000000000L, "dir/add.txt,", null, null, "dir/add.txt", "add");
		run("backup", props);
		// The backup's name is the diff jar's name with -diff replaced by -old.
		File old = new File(tmp.getRoot(), "release/backup/app/app-20260101-old.jar");
		JarFile jar = new JarFile(old);
		JarFile addOnly = new JarFile(new File(old.getParentFile(), "add-old.jar"));
		try {
			// With nothing to overwrite or delete, the add-only backup holds just its manifest.
			assertEquals("META-INF/MANIFEST.MF", addOnly.stream().filter(e -> !e.isDirectory()).map(JarEntry::getName).collect(Collectors.joining(",")));
			assertEquals("v1", new String(jar.getInputStream(jar.getEntry("mod.txt")).readAllBytes(), "UTF-8"));
			assertTrue(jar.getEntry("del.txt") != null && jar.getEntry("keep.txt") == null);
			// The saved manifest lists the file the deploy adds as one to delete, so rollback
			// removes it. keep.txt, which the diff leaves alone, is not saved.
			assertEquals("dir/new.txt,", jar.getManifest().getMainAttributes().getValue("delete-files"));
		} finally {
			jar.close();
			addOnly.close();
		}

		run("deploy", props);
		assertEquals("v2", read("mod.txt"));
		// rollback=Y confirms the rollback, and mod.txt, del.txt and the added file return to
		// their state before the deploy.
		run("rollback", concat(props, "filename=" + old.getName(), "rollback=Y"));
		assertEquals("v1", read("mod.txt"));
		assertEquals("del", read("del.txt"));
		assertFalse(new File(app, "dir/new.txt").exists());
	}

	@Test
	public void rollbackDoesNothingOnNoOnAnotherWordOrWithoutAFile() throws Exception {
		diffJar("app-diff.jar", 1000000000000L, "", "mod.txt,", "", "mod.txt", "v2");
		run("backup", props);
		write(app, "mod.txt", "v2");
		// The answer n does nothing and prints nothing. Any answer outside yes/y and no/n, even
		// the single letter e, gets the prompt message instead.
		assertEquals("", run("rollback", concat(props, "filename=app-old.jar", "rollback=n")).trim());
		assertTrue(run("rollback", concat(props, "filename=app-old.jar", "rollback=maybe")).contains("输入的口令应该为 yes/y no/n"));
		assertTrue(run("rollback", concat(props, "filename=app-old.jar", "rollback=e")).contains("输入的口令应该为 yes/y no/n"));
		// An empty file name is refused before anything changes, so mod.txt is still v2
		// afterwards.
		assertTrue(run("rollback", concat(props, "filename=", "rollback=yes")).contains("需要回滚的jar包不能为空"));
		assertEquals("v2", read("mod.txt"));
	}

	private static String[] concat(String[] a, String... b) {
		String[] ret = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}
}

/*
 * Tests the md5, md5check and changecheck targets, EclipseMain and EncodeUtil on files in a
 * temporary folder. md5 writes one "path=hex" line per file under md5.dir, with paths relative to
 * it, and md5check compares the folder against that list. changecheck compares a changelog found
 * under changelog.dir with a diff list made of #modify, #add and #delete sections. write lets
 * FileUtils create missing parent folders.
 */
package cn.valbetor.ant;

import static cn.valbetor.ant.AntRunner.run;
import static cn.valbetor.ant.AntRunner.runFailing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String path, String content) throws Exception {
		File f = new File(dir, path);
		FileUtils.writeStringToFile(f, content, "UTF-8");
		return f;
	}

	@Test
	public void md5ListsFilesRelativeToBasedirAndCheckFindsEachChange() throws Exception {
		File dir = tmp.newFolder("app");
		write(dir, "a.txt", "abc");
		// The nested path repeats the base path with '/' separators, so only the leading base may
		// be cut from each listed path.
		String inner = "sub" + dir.getPath().replace('\\', '/') + "/b.txt"; // the base path again inside
		write(dir, inner, "b");
		write(dir, "c.txt", "c");
		File list = new File(tmp.getRoot(), "md5.txt");
		String[] props = { "md5.dir=" + dir, "md5.file=" + list };
		run("md5", props);
		List<String> lines = FileUtils.readLines(list, "UTF-8");
		assertEquals(3, lines.size());
		assertTrue(lines.contains("a.txt=900150983cd24fb0d6963f7d28e17f72"));
		assertTrue(lines.toString(), lines.contains(inner + "=92eb5ffee6ae2fec3ad71c777531578f"));

		// With the folder unchanged, md5check passes and prints its match message.
		assertTrue(run("md5check", props).contains("开发与生产一致"));

		write(dir, "a.txt", "changed");
		write(dir, "new.txt", "n");
		new File(dir, "c.txt").delete();
		// After one file is changed, one added and one deleted, md5check must fail and name each
		// of them with its prefix.
		String out = runFailing("md5check", props);
		assertTrue(out, out.contains("改:a.txt"));
		assertTrue(out, out.contains("增:c.txt"));
		assertTrue(out, out.contains("删:new.txt"));
		assertTrue(out, out.contains("生产主干与开发主干不一致"));
		// The run also writes the folder's current list beside the original as md5.txt.mine,
		// holding a.txt, the nested file and new.txt.
		assertEquals(3, FileUtils.readLines(new File(tmp.getRoot(), "md5.txt.mine"), "UTF-8").size());
	}

	@Test
	public void md5CheckFailsWithoutItsList() throws Exception {
		File dir = tmp.newFolder("app");
		String out = runFailing("md5check", "md5.dir=" + dir, "md5.file=" + new File(dir, "none.txt"));
		assertTrue(out, out.contains("MD5文件不存在"));
	}

	/**
	 * The changelog's Added/Modified section uses a backslash path, and its Deleted section holds
	 * old/C.java.
	 */
	private static final String CHANGELOG = "r12 | dev\nAdded/Modified:\nsrc\\A.java\nconf/b.xml\npom.xml\nDeleted:\nold/C.java\n";

	@Test
	public void changeCheckPassesAndDeletesTheDiffListWhenBothAgree() throws Exception {
		File dir = tmp.newFolder("log");
		write(dir, "changelog.txt", CHANGELOG);
		File diff = write(tmp.getRoot(), "app-diff.txt", "#modify\nsrc/A.java\nreadme.txt\n\n#add\nconf/b.xml\n\n#delete\nold/C.java\n");
		// The check passes even though readme.txt is only in the diff list and pom.xml only in the
		// changelog, and src\A.java matches src/A.java.
		run("changecheck", "changelog.dir=" + dir, "diff.file=" + diff);
		// On success the diff list is deleted.
		assertFalse(diff.exists());
	}

	@Test
	public void changeCheckFailsOnDifferingPathsAndOnNoneOrManyChangeLogs() throws Exception {
		File dir = tmp.newFolder("log");
		File diff = write(tmp.getRoot(), "app-diff.txt", "#modify\nsrc/A.java\n#delete\nold/D.java\n");
		String[] props = { "changelog.dir=" + dir, "diff.file=" + diff };
		// With no changelog under the folder, the check fails at once.
		assertTrue(runFailing("changecheck", props).contains("changlog.txt文件不存在"));

		write(dir, "changelog.txt", CHANGELOG);
		String out = runFailing("changecheck", props);
		assertTrue(out, out.contains("conf/b.xml 在增量包变更清单文件(add/modify)中不存在"));
		assertTrue(out, out.contains("old/D.java 在 changelog 单文件(delete)中不存在"));
		// On failure the diff list is kept.
		assertTrue(diff.exists());

		// A second changelog-named file in a subfolder makes the lookup fail because there is more
		// than one.
		write(dir, "x/changelog-2.txt", CHANGELOG);
		assertTrue(runFailing("changecheck", props).contains("changelog.txt文件存在多个"));
	}

	@Test
	public void eclipseMainWritesProjectAndClasspathForTheModules() throws Exception {
		File app = tmp.newFolder("app");
		new File(app, "modules/acct/src").mkdirs();
		new File(app, "modules/acct/config").mkdirs();
		cn.valbetor.ant.tools.eclipse.EclipseMain.main(new String[] { app.getPath() });
		assertTrue(FileUtils.readFileToString(new File(app, ".project"), "UTF-8").contains("javanature"));
		String classpath = FileUtils.readFileToString(new File(app, ".classpath"), "UTF-8");
		// Each module's src folder becomes a source entry with its own output folder, and its
		// config folder is listed with everything excluded.
		assertTrue(classpath, classpath.contains("<classpathentry kind=\"src\" path=\"modules/acct/src\" output=\"target/classes-src\" />"));
		assertTrue(classpath, classpath.contains("<classpathentry excluding=\"**\" kind=\"src\" path=\"modules/acct/config\""));
		assertTrue(classpath, classpath.trim().endsWith("</classpath>"));
		try {
			// For a folder that does not exist, the write fails and its FileNotFoundException
			// comes wrapped in a RuntimeException.
			cn.valbetor.ant.tools.eclipse.EclipseMain.main(new String[] { new File(app, "missing").getPath() });
			org.junit.Assert.fail("a folder that cannot be written is no success");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}
	}

	@Test
	public void encodeUtilTellsUtf8FromGbk() throws Exception {
		File utf8 = new File(tmp.getRoot(), "u.sql");
		FileUtils.writeStringToFile(utf8, "insert into t values('中文');", "UTF-8");
		File gbk = new File(tmp.getRoot(), "g.sql");
		FileUtils.writeStringToFile(gbk, "insert into t values('中文');", "GBK");
		File bom = new File(tmp.getRoot(), "b.sql");
		// The UTF-8 byte order mark followed by the letter a, which is named UTF-8 from the mark
		// alone.
		FileUtils.writeByteArrayToFile(bom, new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'a' });
		// The GBK bytes of these characters are not valid UTF-8, so the strict decode fails and
		// the file is taken as GBK.
		assertEquals(Arrays.asList("UTF-8", "GBK", "UTF-8"), Arrays.asList(
				cn.valbetor.ant.model.EncodeUtil.getFileEncode(utf8.getPath()),
				cn.valbetor.ant.model.EncodeUtil.getFileEncode(gbk.getPath()),
				cn.valbetor.ant.model.EncodeUtil.getFileEncode(bom.getPath())));
	}
}

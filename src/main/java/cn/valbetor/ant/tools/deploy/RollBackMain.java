/*
 * Restores appDir from an old.jar made by BackupMain: it deletes the paths in the jar's
 * delete-files attribute, which are the files the diff added, then extracts the saved copies over
 * appDir with DeployMain.unzipFile.
 */
package cn.valbetor.ant.tools.deploy;

import java.io.File;
import java.util.jar.JarFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.types.FileSet;

public class RollBackMain {

	public static void run(File jar, File appDir) throws Exception {
		if (!jar.exists()) {
			System.out.println("要回滚的原始包不存在，"+jar.getAbsolutePath());
			return;
		}
		// Any other file name returns silently, doing nothing.
		if (!jar.getName().endsWith(BackupMain.old_jar_suffix))
			return;
		String delFiles;
		try (JarFile jarFile = new JarFile(jar)) {
			delFiles = jarFile.getManifest().getMainAttributes()
					.getValue("delete-files");
		}
		if (delFiles != null) {
			Delete del = new Delete();
			Project prj = new Project();
			del.setProject(prj);
			FileSet set = new FileSet();
			set.setProject(prj);
			set.setDir(appDir);
			set.appendIncludes(delFiles.split(","));

			del.addFileset(set);
			del.setIncludeEmptyDirs(true);

			del.execute();
			System.out.println("删除文件：" + delFiles);
		}
		DeployMain.unzipFile(appDir, jar);
		System.out.println("已经成功回滚原始包！" + jar.getName());

	}
}

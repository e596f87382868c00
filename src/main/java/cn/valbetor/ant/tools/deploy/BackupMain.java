/*
 * Builds rollback jars for diff packages: for each *diff.jar in diffdir it reads the add-files,
 * modify-files and delete-files manifest attributes, then packs the current copies of the modified
 * and deleted paths from appdir into a matching old.jar. The jar goes into a backup folder beside
 * diffdir's parent, in a subfolder named after diffdir. The added paths are written into the new
 * jar's delete-files attribute, which RollBackMain reads so it can remove the added files before
 * extracting the saved copies.
 */
package cn.valbetor.ant.tools.deploy;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.taskdefs.ManifestException;
import org.apache.tools.ant.types.FileSet;

public class BackupMain {

	public static final String delete_file = "delete-files";
	public static final String adds_file = "add-files";
	public static final String modify_file = "modify-files";
	public static final String backup = "backup";
	public static final String old_jar_suffix = "old.jar";

	public static void run(File appdir, File diffdir) {
		if (!diffdir.exists()) {
			System.out.println("增量包目录不存在！" + diffdir.getAbsolutePath());
			return;
		}
		List<String> includes = null;
		List<String> deletes = null;

		System.out.println("备份包开始...");
		for (File diffjar : diffdir.listFiles()) {
			if (diffjar.getName().endsWith("diff.jar")) {
				includes = Lists.newArrayList();
				deletes = Lists.newArrayList();
				// Added paths did not exist before the diff, so undoing it means deleting them;
				// modified and deleted paths go to includes because their present copies are what
				// must be saved.
				getAttr(deletes, diffjar, adds_file);
				getAttr(includes, diffjar, modify_file);
				getAttr(includes, diffjar, delete_file);
				if (!diffdir.exists())
					diffdir.mkdirs();
				// For example, diffdir /w/target/diff gives the folder /w/backup/diff.
				File backupAppDir=getBackupAppDir(diffdir);
				// replace acts on every occurrence, so app-diff.jar becomes app-old.jar, matching
				// the suffix RollBackMain checks.
				String oldJarName=genOldjarName(diffjar);
				File destFile = new File(backupAppDir, oldJarName);
				if (destFile.exists()) {
					destFile.delete();
					System.out.println("删除已存在备份包：" + destFile.getAbsolutePath());
				}
				try {
					packjar(appdir, destFile, includes,deletes);
					System.out.println("备份包结束。");
				} catch (ManifestException e) {
					System.out.println("打备份包出错！");
					e.printStackTrace();
				}
			}
		}

	}

	private static File getBackupAppDir(File diffdir){
		File ltts=diffdir.getParentFile().getParentFile();
		//获取备份文件夹
		File backupDir=new File(ltts,backup);
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}
		//获取某一个应用的备份文件夹
		File backup_app=new File(backupDir,getAppName(diffdir));
		if(!backup_app.exists())
			backup_app.mkdirs();
		return backup_app;
	}
	private static String getAppName(File diffdir){
		return diffdir.getName();
	}

	private static void getAttr(List<String> list, File file, String type) {

		try (JarFile jar = new JarFile(file)) {
			String attr = jar.getManifest().getMainAttributes().getValue(type);
			// The attribute is a comma-separated list; if it is absent the list stays unchanged.
			if (attr != null)
				list.addAll(Arrays.asList(attr.split(",")));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void packjar(File appdir, File destFile, List<String> includes,List<String> deletes) throws ManifestException {
		Project prj = new Project();
		Jar jar = new Jar();
		jar.setProject(prj);
		jar.setDestFile(destFile);

		FileSet set = new FileSet();
		set.setProject(prj);
		set.setDir(appdir);
		set.appendIncludes(includes.toArray(new String[0]));
		Manifest manifes=new Manifest();
		// The added paths are stored as one comma-joined string, so the jar carries them even when
		// it holds no files.
		manifes.addConfiguredAttribute(new Manifest.Attribute(delete_file, toString(deletes)));
		jar.addConfiguredManifest(manifes);
		// A fileset without includes would take every file, so none is added when the diff only
		// adds files; the jar then holds just the manifest.
		if (!includes.isEmpty())
			jar.addFileset(set);

		jar.execute();
		System.out.println("生成备份jar包：" + jar.getDestFile());
	}
	
	public static String toString(List<String> list){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<list.size();i++){
			// Each element is followed by a comma, so [a, b] gives "a,b," and an empty list gives
			// an empty string; split(",") drops the trailing empty piece when readers parse it.
			sb.append(list.get(i)+",");
		}
		return sb.toString();
	}

	private static String genOldjarName(File jar){
		return jar.getName().replace("diff", "old");
	}
	public static void main(String[] args) {
		String s="lttsv6-20131205-2024-diff.jar";
		System.out.println(s.replace("diff", "old"));
	}
}

/*
 * Applies diff jars from diffdir to destdir, oldest first by modification time: for each *diff.jar
 * it deletes the paths named in its delete-files manifest attribute, then extracts its entries
 * over destdir. unzipFile is also used by RollBackMain; it skips META-INF entries and checks every
 * entry path with checkInsideFolder before writing. The comparator orders files by lastModified so
 * that a later diff overwrites what an earlier one wrote.
 */
package cn.valbetor.ant.tools.deploy;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.types.FileSet;

public class DeployMain {

	public static void run(File diffdir, File destdir) throws Exception {
		if (!diffdir.exists()) {
			System.out.println("目录不存在 " + diffdir.getAbsolutePath());
			return;
		}

		Project prj = new Project();

		// Sorting first means that when two diffs touch the same file, the newer jar's copy is the
		// one left in destdir.
		for (File diffJar : sortByModifyTime(diffdir.listFiles())) {
			if (!diffJar.isFile())
				continue;
			if (diffJar.getName().endsWith("diff.jar")) {
				String delete_files;
				try (JarFile jarFile = new JarFile(diffJar)) {
					delete_files = jarFile.getManifest()
							.getMainAttributes().getValue("delete-files");
				}
				// Deletion runs before extraction so files the jar itself contains are written
				// afterwards and not removed.
				if (delete_files != null) {

					FileSet deletefileSet = new FileSet();
					deletefileSet.setProject(prj);
					deletefileSet.setDir(destdir);
					deletefileSet.appendIncludes(delete_files.split(","));

					Delete del = new Delete();
					// Directories matched by the patterns are removed as well, even when empty.
					del.setIncludeEmptyDirs(true);
					del.addFileset(deletefileSet);
					del.setProject(prj);
					del.execute();
					System.out.println("删除文件：" + delete_files);
				}
				
				unzipFile(destdir, diffJar);
				System.out.println("已经成功部署差异包！" + diffJar.getName());

			}
		}

	}

	public static void unzipFile(File targetFolder, File zipFile) throws Exception {
		targetFolder.mkdirs();
		System.out.println("unzipFile：" + zipFile.getName() + " to "+targetFolder.getName());
		InputStream is=new FileInputStream(zipFile);
		ZipInputStream zis = new ZipInputStream(is);
	
		ZipEntry entry=null;
		try {
			while ((entry = zis.getNextEntry()) != null)
			{ 
				String zipPath=entry.getName();
				// The jar's manifest is not deployed; the prefix test also skips any top-level
				// entry whose name begins with META-INF.
				if(zipPath.startsWith("META-INF")) continue;
				try {
					if (entry.isDirectory())
					{
						//如果是文件夹，在目标路径创建文件夹
						File zipFolder=new File(targetFolder,zipPath);
						// An entry resolving outside targetFolder throws here; the
						// RuntimeException below then ends the whole unzip, leaving entries
						// already written in place.
						checkInsideFolder(targetFolder, zipFolder, zipPath);
						if (!zipFolder.exists())
							zipFolder.mkdirs();
					}
					else
					{
						File file=new File(targetFolder,zipPath);
						checkInsideFolder(targetFolder, file, zipPath);
						if (!file.exists())
						{
							File pathDir = file.getParentFile();
							pathDir.mkdirs();
							file.createNewFile();
							System.out.println("创建文件：" + file);
						}
						else
							System.out.println("覆盖文件：" + file);
						
						FileOutputStream fos = new FileOutputStream(file);
						try {
							int bread;
							// ZipInputStream.read returns -1 at the end of the current entry, so
							// only this entry's bytes are copied.
							while ((bread=zis.read()) != -1)
							{
								fos.write(bread);
							}
						} finally {
							fos.close();
						}
						}
					}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				}
		}finally{
			zis.close();
			is.close();
		}
		
	}

	private static void checkInsideFolder(File folder, File file, String entryName) throws IOException {
		// Canonical forms resolve .. segments and symbolic links, so an entry like ../x fails the
		// test; Path.startsWith compares whole name elements, so /app2 does not count as inside
		// /app.
		File base = folder.getCanonicalFile();
		File target = file.getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Zip entry is outside of target folder: " + entryName);
		}
	}

	public static List<File> sortByModifyTime(File[] files) {
		List<File> ret = Lists.newArrayList(files);

		Collections.sort(ret, new CompratorByFileTime());

		return ret;
	}

	protected static class CompratorByFileTime implements Comparator<File> {

		@Override
		public int compare(File file1, File file2) {
			long diff = 0;
			try {
				diff = file1.lastModified() - file2.lastModified();
			} catch (NullPointerException e) {
				diff = 1;
			}
			// The long difference is reduced to its sign rather than cast to int, which could flip
			// the sign for large gaps.
			if (diff > 0) {
				return 1;
			} else if (diff == 0) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public boolean equals(Object obj) {
			return true;
		}

	}

}

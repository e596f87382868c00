/*
 * Opens a jar at a fixed relative path and prints its delete-files manifest attribute, then each
 * non-empty name in that comma-joined list.
 */
package cn.valbetor.ant.tools.diff;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Test {

	public static void main(String[] args) throws IOException {
		JarFile jar = new JarFile("target/ld-comm-diff.jar");
		System.out.println(jar);
		Manifest manifest = jar.getManifest();
		Attributes mainAttributes = manifest.getMainAttributes();
		String delete_files = mainAttributes.getValue("delete-files");
		System.out.println("delete-files:"+delete_files);
		if (delete_files!=null) {
			// split drops trailing empty strings, and the check below skips pieces that are empty
			// or only spaces.
			for (String deleteFile:delete_files.split(",")){
				deleteFile=deleteFile.trim();
				if (deleteFile == null || "".equals(deleteFile)) continue;
				System.out.println("删除:"+deleteFile);
			}
		}
		jar.close();
	}

}

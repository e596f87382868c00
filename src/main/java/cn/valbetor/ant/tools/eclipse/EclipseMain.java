/*
 * Writes Eclipse .project and .classpath files into the folder given as the first argument.
 * .project is copied unchanged from a resource beside this class. .classpath comes from a resource
 * template whose placeholder is filled with source entries for each module under the folder's
 * modules directory. Any failure is rethrown unchecked, and the success message prints only after
 * both files are written.
 */
package cn.valbetor.ant.tools.eclipse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 为源码中的模块，生成eclipse工程文件.
 */
public class EclipseMain {
	public static final String line_separator = System.getProperty("line.separator");

	/**
	 * Starts the app generator.
	 * @param args - an application folder (must exist).
	 */
	public static void main(String[] args) {
		if(args.length == 0) throw new RuntimeException("没参数");
		// the folder for the processed application
		String dest = args[0];
		File appFolder = new File(dest);

		try {
			createProjectFile(appFolder);
			createClasspathFile(appFolder);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		System.out.println("操作成功！");
	}

	private static void createClasspathFile(File appFolder) throws Exception{
		InputStream input = EclipseMain.class.getResourceAsStream(".classpath");
		String template = IOUtils.toString(input);
		IOUtils.closeQuietly(input);
		// The template goes through String.format, so it needs one %s, and a literal percent sign
		// must be written as %%.
		String classpathContent = String.format(template, getClasspathSrcContent(appFolder));
		File classpathFile = new File(appFolder, ".classpath");
		FileUtils.write(classpathFile, classpathContent);
	}

	private static String getClasspathSrcContent(File appFolder) throws IOException {
		StringBuilder ret = new StringBuilder();
		String srcTemplate = "<classpathentry kind=\"src\" path=\"%s\" output=\"%s\" />"+line_separator;
		String srcConfTemplate = "<classpathentry excluding=\"**\" kind=\"src\" path=\"%s\" output=\"%s\" />"+line_separator;
		// listFiles gives null when modules is missing or not a directory, which yields no
		// entries; module order is whatever listFiles returns.
		File[] modules = new File(appFolder, "modules").listFiles();
		if (modules!=null){
			for (File module : modules) {
				// A config folder becomes a source entry excluding everything, so it shows in the
				// project without being compiled, and its output is itself. For example, module
				// core gives path and output modules/core/config.
				if (new File(module,"config").exists()){
					ret.append(String.format(srcConfTemplate, "modules/" + module.getName() + "/config", "modules/" + module.getName() + "/config"));
				}
				if (new File(module,"src").exists()){
					// Every module's src folder shares this single output folder.
					String output = "target/classes-src";
					ret.append(String.format(srcTemplate,"modules/" + module.getName() + "/src", output));
				}
				
			}
		}
		return ret.toString();
	}

	private static void createProjectFile(File appFolder)throws Exception {
		// process the project file
		File projectFile = new File(appFolder, ".project");
		// The resource name resolves relative to this class's package; an existing .project is
		// overwritten.
		InputStream input = EclipseMain.class.getResourceAsStream(".project");
		FileOutputStream ouput = new FileOutputStream(projectFile);
		try {
			IOUtils.copy(input, ouput);
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(ouput);
		}
	}

}

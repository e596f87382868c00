/*
 * Renders FreeMarker templates found in this class's class-path package into strings, and writes
 * them to files as UTF-8. The constructor points both static Configurations at that package and
 * loads the two module templates into static fields. generatePreface and generateLttsIndexAll
 * create an instance before processing, which loads those templates and also hands the instance to
 * the template as "help". generateModules and generateIndex pass those two renders to writeFile,
 * while copyHtmlFont renders three templates through cfg with an empty data model.
 */
package cn.valbetor.ant.task.doc;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class ZDOCGenerator {
	
	public static final String ENCODING = "UTF-8";
	
	/**
	 * Failures are printed and swallowed, so the caller gets no sign that manDir, which writeFile
	 * opens as the output file itself, was not written.
	 */
	public static void generateModules(Map<String, AssistModuleModel> moduleMap, File manDir) {
		try {
			writeFile(generatePreface(moduleMap), manDir);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TemplateException e) {
			e.printStackTrace();
		}
	}
	
	public static void generateIndex(Map<String, AssistModuleModel> moduleMap, File ltts_index) {
		try {
			writeFile(generateLttsIndexAll(moduleMap), ltts_index);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TemplateException e) {
			e.printStackTrace();
		}
	}
	
	public static String generateLttsIndexAll(Map<String, AssistModuleModel> moduleMap) throws TemplateException, IOException {
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("modulesMap", moduleMap);
		// The constructor runs here before tempIndex.process below, so the index template is
		// loaded again on every call before it is used.
		root.put("help", new ZDOCGenerator());
		Writer out = new StringWriter();
		tempIndex.process(root, out);
		return out.toString();
	}
	
	
	static Configuration conf = new Configuration();
	static  Template tempIndex;
	public ZDOCGenerator() {
		cfg.setClassForTemplateLoading(ZDOCGenerator.class, "/"
				+ ZDOCGenerator.class.getPackage().getName().replace('.', '/'));
		cfg.setObjectWrapper(new DefaultObjectWrapper());
		conf.setClassForTemplateLoading(ZDOCGenerator.class, "/"
				+ ZDOCGenerator.class.getPackage().getName().replace(".", "/"));
		conf.setObjectWrapper(new DefaultObjectWrapper());
		try{
			tempConf = conf.getTemplate("ltts_modules.ftl",ENCODING);
			tempIndex = conf.getTemplate("index_all.ftl",ENCODING);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	static  Configuration cfg = new Configuration();
	static  Template tempConf;
	
	private static String generatePreface(Map<String, AssistModuleModel> moduleMap) throws IOException, TemplateException{
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("modulesMap", moduleMap);
		root.put("help", new ZDOCGenerator());
		Writer out = new StringWriter();
		tempConf.process(root, out);
		return out.toString();
	}
	
	public static void copyHtmlFont(File dest) throws Exception{
		writeFile(getHtmlFontSource("index.html.ftl"), new File(dest, "/index.html"));
		writeFile(getHtmlFontSource("main.html.ftl"), new File (dest, "/main.html"));
		writeFile(getHtmlFontSource("zdoc.css.ftl"), new File(dest, "/zdoc.css"));
	}
	
	public static String getHtmlFontSource(String ftl) throws Exception {
		// cfg gets its class-path loader only in the constructor, so a ZDOCGenerator must have
		// been created before this lookup can find the package's templates.
		Template temp = cfg.getTemplate(ftl, ENCODING);
		Map<String, Object> root = new HashMap<String, Object>();

		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	/**
	 * An IOException while opening, appending or closing reaches the caller.
	 */
	public static void writeFile(String content,File f) throws IOException{
		OutputStreamWriter writer = null;
		try {
			// FileOutputStream without the append flag truncates an existing file, so content
			// replaces the old text.
			writer = new OutputStreamWriter(new FileOutputStream(f),ENCODING); 
			writer.append(content);
		}finally{
			if (writer != null) {
				writer.close();
			}
		}
	}
	
}

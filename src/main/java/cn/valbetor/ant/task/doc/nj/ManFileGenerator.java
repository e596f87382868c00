/*
 * Renders documentation pages for models, model lists, indexes and prefaces by filling a data map,
 * passing it to a FreeMarker template and writing the text out as a UTF-8 file. Most public void
 * methods pair with a String method of the same name. The String method loads the template from
 * the shared configuration, builds the root map and renders into a StringWriter. The void method
 * hands that text to writeFile. Templates also receive a helper object under "help" or "help2" so
 * they can call back into methods such as getBusino, getModelFileName and isSpecialType while
 * rendering.
 */
package cn.valbetor.ant.task.doc.nj;

import cn.valbetor.ant.task.doc.nj.ManDocGenerator.Category;
import cn.valbetor.ant.task.doc.nj.ManDocGenerator.Type;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModelObject;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.generator.ConfigurationFacotry;
import cn.valbetor.ltts.frw.model.generator.docz.DocGenerator;
import cn.valbetor.ltts.frw.model.generator.docz.DocGenerator.Config;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManFileGenerator {
	/**
	 * Shared FreeMarker configuration, obtained once when the class is initialised and used by
	 * every render method except getHtmlFontSource, which asks the factory itself.
	 */
	public static Configuration cfg = ConfigurationFacotry.getConfiguration(ManFileGenerator.class);
	
	
	/**
	 * 生成交易列表
	 * @param transList
	 * @param config
	 * @param size
	 * @param mapBusi
	 * @param categoryMap
	 * @param ftl
	 */
	public static void generateTransList(File transList, Config config,String size,Map<String, List<ModelFileAware>> mapBusi,Map<String, Category> categoryMap,String ftl){
		try {
			// Rendering runs before writeFile, so a template failure leaves the target file
			// untouched. Any exception from either step, including the RuntimeException writeFile
			// throws, is printed rather than passed to the caller.
			writeFile(transList, generateTransList(config, size, mapBusi, categoryMap, ftl));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成交易列表内容
	 * @param config
	 * @param size
	 * @param mapBusi
	 * @param categoryMap
	 * @param ftl
	 * @return
	 * @throws Exception 
	 */
	private static String generateTransList(Config config,String size,Map<String, List<ModelFileAware>> mapBusi,Map<String, Category> categoryMap,String ftl) throws Exception {
		
		// The template name comes from the caller here, unlike the schema, preface and index
		// methods further down, which use fixed names.
		Template temp = cfg.getTemplate(ftl, "UTF-8");
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("config", config);
		root.put("size", size);
		root.put("mapBusi", mapBusi);
		root.put("categoryMap", categoryMap);
		// A fresh instance goes in under "help" so the template can reach this class's public
		// methods. The other list, index and preface renderers do the same.
		root.put("help" , new ManFileGenerator());
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	public static String getModelFileName(ModelObject model){
		// The cast fails with ClassCastException for any model that is not ModelFileAware, so
		// templates must pass only such models.
		ModelFileAware mfa = (ModelFileAware)model;
		return mfa.getModelFile().getFileName();
	}
	
	//===================================================busiList
	
	public static void generateBusiList(File busiFile, Config config,Category cat, List<ModelFileAware> catModels,String ftl){
		try {
			// Same render-then-write order as generateTransList, with failures printed and not
			// rethrown.
			writeFile(busiFile, generateBusiList(config, cat, catModels, ftl));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成业务列表内容
	 * @param config
	 * @param cat
	 * @param catModels
	 * @param ftl
	 * @return
	 * @throws Exception 
	 */
	public static String generateBusiList(Config config,Category cat, List<ModelFileAware> catModels,String ftl) throws Exception {
		Template temp = cfg.getTemplate(ftl, "UTF-8");
		Map<String, Object> root = new HashMap<String, Object>();
		// The root keys "category", "catModels", "config" and "help" are the names the busi-list
		// template must use.
		root.put("category", cat);
		root.put("catModels", catModels);
		root.put("config", config);
		root.put("help" , new ManFileGenerator());
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	/**
	 * 生成索引
	 * @param index
	 * @param indexMap
	 * @param configMap
	 * @param categoryMap
	 * @param ftl
	 */
	public static void generateIndex(File index, Map<String, Map<String,List<ModelFileAware>>> indexMap,Map<String, Config> configMap, Map<String, Category> categoryMap,String ftl) {
		try {
			// Any failure is printed and swallowed, so the caller cannot tell whether the index
			// file was written.
			writeFile(index, generateIndex(indexMap, configMap, categoryMap, ftl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 生成前言
	 * @param preface
	 * @param summary
	 * @param configMap
	 * @param ftl
	 */
	public static void generatePreface(File preface, Map<String, String> summary,Map<String, Config> configMap,String ftl) {
		try {
			// As with the other wrappers, a failed preface render leaves any existing file as it
			// was.
			writeFile(preface, generatePreface(summary, configMap, ftl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	 /**
	 * 生成前言内容
	 * @param summary
	 * @param configMap
	 * @param ftl
	 * @return
	 * @throws Exception 
	 */
	private static String generatePreface(Map<String, String> summary,Map<String, Config> configMap,String ftl) throws Exception {
		
		Template temp = cfg.getTemplate(ftl, "UTF-8");
		
		Map<String, Object> root = new HashMap<String, Object>();
		// The summary map goes in under the key "summaryMap", not "summary", so the preface
		// template must use that name.
		root.put("summaryMap", summary);
		root.put("configMap", configMap);
		root.put("help" , new ManFileGenerator());
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	
	/**
	 * 生成索引内容
	 * @param indexMap
	 * @param configMap
	 * @param categoryMap
	 * @param ftl
	 * @return
	 * @throws Exception 
	 */
	public static String generateIndex(Map<String, Map<String,List<ModelFileAware>>> indexMap,Map<String, Config> configMap, Map<String, Category> categoryMap,String ftl) throws Exception {
		
		Template temp = cfg.getTemplate(ftl, "UTF-8");
		
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("indexMap", indexMap);
		root.put("configMap", configMap);
		root.put("categoryMap", categoryMap);
		root.put("help" , new ManFileGenerator());
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	
	public static void generate(File man, ModelFileAware mfa, Type type){
		try {
			// The ModelFileAware is passed on as a ModelObject, so the config lookup is done by
			// the model's runtime class.
			writeFile(man, generate(mfa, type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * An IOException from opening or appending is thrown on, so the caller reports it; a failure
	 * while closing is printed. The file is created or truncated before writing, and the content
	 * is written as UTF-8.
	 */
	public static void writeFile(File file, String ret){
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.append(ret);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}finally{
			try {
				if(writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 生成模型文档内容
	 * @param model
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	private static String generate(ModelObject model, Type type) throws Exception {
		Config config = null;
		try {
			config = getConfig(model, type);
		} catch (Exception e) {
			e.printStackTrace();
			// An unsupported model class renders as an empty string, and the wrapper then writes
			// an empty file instead of failing.
			return "";
		}
		// Both the template and the "help" object below come from the matched config, so each
		// model kind renders with its own template.
		Template temp = cfg.getTemplate(config.ftlName, "UTF-8");
		
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("vo", model);
		root.put("help" , config.help);
		// Here the keys are swapped compared with the list methods: "help" is the config's helper
		// and this class is "help2".
		root.put("help2" , new ManFileGenerator());
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	/**
	 * Picks the first config whose type is the model's class or a supertype of it, so list order
	 * decides between overlapping entries. Every type but tables and dict uses the transaction
	 * configs, as ManDocGenerator.generate does.
	 */
	private static Config getConfig(ModelObject model, Type type){
		List<Config> configs = DocGenerator.configs;
		
		if(type == Type.tables) configs = DocGenerator.dbConfigs;
		if(type == Type.dict) configs = DocGenerator.dicts;
		
		for(Config config : configs){
			if(config.type.isAssignableFrom(model.getClass())){
				return config;
			}
		}
		throw new IllegalArgumentException("Unsupport: " + model.getClass());
	}
	
	/**
	 * Returns the first category whose comma-separated fragments appear anywhere in the model
	 * file's full path, written with backslashes as the fragments are, so category order in
	 * ManDocGenerator.categorys decides ties. For example, a path containing "/ln/" maps to the
	 * category with the fragment "\ln\". With no match the result is "".
	 */
	public static String getBusino(ModelObject model){
		ModelFileAware mfa = (ModelFileAware)model;
		String path = mfa.getModelFile().getFullPath().replace('/', '\\');
		List<Category> cats = ManDocGenerator.categorys;
		for(Category cat : cats){
			String[] ss = cat.str.split(",");
			for(String s : ss){
				if(path.indexOf(s) != -1){
					return cat.getName();
				}
			}
		}
		return "";
	}
	
	public static String getManFileName(ModelObject model){
		ModelFileAware mfa = (ModelFileAware)model;
		// A model file named X produces the man file name X.man, using the same getFileName value
		// as getModelFileName.
		return mfa.getModelFile().getFileName() + ".man";
	}
	
	
	public static void generate(File modelMan, ModelFileAware parent, ModelObject model, Type type){
		try {
			writeFile(modelMan, generate(parent, model, type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String generate(ModelFileAware parent, ModelObject model, Type type) throws Exception {
		String ftlName = null;
		// Only tables and dict pick a template here: tables use table.ftl and dict uses dict.ftl.
		if(type == Type.tables) ftlName = "table.ftl";
		if(type == Type.dict) ftlName = "dict.ftl";
		Template temp = cfg.getTemplate(ftlName, "UTF-8");
		
		Map<String, Object> root = new HashMap<String, Object>();
		// The parent file model and the child model are both exposed, so the template can describe
		// an item inside its containing file.
		root.put("parent", parent);
		root.put("model", model);
		// This path uses a DocGenerator as "help" and keeps this class as "help2", matching the
		// key layout of the single-model generate.
		root.put("help" , new DocGenerator());
		root.put("help2" , new ManFileGenerator());
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	public static void generateModelOfSchemaList(File modelOfSchemaList, Schema parent,
			Map<String, List<ModelObject>> modelsOfSchema, Type type){
		try {
			writeFile(modelOfSchemaList, generateModelOfSchemaList(parent, modelsOfSchema, type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String generateModelOfSchemaList(Schema parent,
			Map<String, List<ModelObject>> modelsOfSchema, Type type) throws Exception {
		// The label put in as "flag" is 表 for every type except dict, which gets 数据字典. The same
		// pattern appears in generatePrefaceSum.
		String flag = "表";
		if((type == Type.dict)) flag = "数据字典";
		// Tables and dicts share this one fixed schema_list.ftl template and are told apart only
		// by "flag".
		Template temp = cfg.getTemplate("schema_list.ftl", "UTF-8");
		
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("parent", parent);
		// modelsOfSchema maps a key to that key's model list, which the template iterates for the
		// parent schema.
		root.put("modelsOfSchema", modelsOfSchema);
		root.put("help" , new ManFileGenerator());
		root.put("flag", flag);
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	public static void generatePrefaceSum(File preface_sum, Map<String, Schema> schemaMap,
			Map<String, List<ModelObject>> modelsOfSchema, Type type) {
		try {
			// Printed-only failures apply here too, so a bad preface render just skips the
			// preface_sum file.
			writeFile(preface_sum, generatePrefaceSum(schemaMap, modelsOfSchema, type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private static String generatePrefaceSum(Map<String, Schema> schemaMap,
			Map<String, List<ModelObject>> modelsOfSchema, Type type) throws Exception {
		String flag = "表";
		if((type == Type.dict)) flag = "数据字典";
		// preface.ftl is fixed, so this table/dict preface does not use the caller-chosen template
		// of generatePreface.
		Template temp = cfg.getTemplate("preface.ftl", "UTF-8");
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("schemaMap", schemaMap);
		root.put("modelsOfSchema", modelsOfSchema);
		root.put("help" , new ManFileGenerator());
		root.put("flag", flag);
		
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	public static void generateTableOrDictIndex(File index, Map<String, Schema> schemaMap,
			Map<String, List<ModelObject>> modelsOfSchema, Type type) {
		try {
			writeFile(index, generateTableOrDictIndex(schemaMap, modelsOfSchema, type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private static String generateTableOrDictIndex(Map<String, Schema> schemaMap,
			Map<String, List<ModelObject>> modelsOfSchema, Type type) throws Exception {
		
		// title follows the same rule as flag above: 数据字典 for dict and 表 for anything else.
		String title = "表" ;
		if((type == Type.dict)){
			title = "数据字典";
		}
		
		// index_xml.ftl receives both a display title and the raw enum name, so it can label pages
		// and build type-specific paths.
		Template temp = cfg.getTemplate("index_xml.ftl", "UTF-8");
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("schemaMap", schemaMap);
		root.put("modelsOfSchema", modelsOfSchema);
		root.put("help" , new ManFileGenerator());
		root.put("type", type.name()); //tables/dict
		root.put("title", title);
		
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	public static void copyHtmlFont(String title ,String dest) throws Exception{
		// All three files share one title. The dest directory must already exist, because
		// writeFile does not create directories and throws for files it cannot open.
		writeFile(new File(dest + "/index.html"), getHtmlFontSource(title,"index.html.ftl"));
		// Each call overwrites any existing file of that name, and a failure on one file stops the
		// files after it.
		writeFile(new File(dest + "/main.html"), getHtmlFontSource(title,"main.html.ftl"));
		writeFile(new File(dest + "/zdoc.css"), getHtmlFontSource(title,"zdoc.css.ftl"));
	}

	public static String getHtmlFontSource(String title,String ftl) throws Exception {
		// The configuration is requested from the factory on each call, with the same argument
		// used for the static cfg.
		Configuration cfg = ConfigurationFacotry.getConfiguration(ManFileGenerator.class);
		
		Template temp = cfg.getTemplate(ftl, "UTF-8");
		Map<String, Object> root = new HashMap<String, Object>();
		// Only the title is put into the root map, so these front-page templates can rely on
		// nothing else.
		root.put("title", title);
		
		Writer out = new StringWriter();
		temp.process(root, out);
		return out.toString();
	}
	
	public static boolean isSpecialType(ModelObject model, String type){
		// type must not be null, since equals is called on it. Any string other than "table" or
		// "restrictionType" gives false.
		if(type.equals("table")){
			if(model instanceof Table){
				return true;
			}else{
				return false;
			}
		}
		if(type.equals("restrictionType")){
			// For example, a RestrictionType model checked with "table" gives false; only the
			// matching pair of string and class gives true.
			if(model instanceof RestrictionType){
				return true;
			}else{
				return false;
			}
		}
		
		return false;
	}
	
}

/*
 * Writes zdoc .man sources under a root directory from the loaded models, choosing one of two
 * paths by type. Schema-based types (tables, dict) get a directory per schema, holding one file
 * per table or restriction type and a list file. Every other type is grouped per DocGenerator
 * config and then per business Category, which is matched by path fragments. Both paths finish
 * with preface.man, index.xml and the HTML front files, all written through ManFileGenerator. A
 * model's man file is skipped when it is newer than the model's source file, so reruns regenerate
 * only changed models.
 */
package cn.valbetor.ant.task.doc.nj;

import cn.valbetor.ant.model.AntModelLoader;
import cn.valbetor.ant.task.doc.AppDocGenerator;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModelObject;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.generator.docz.DocGenerator;
import cn.valbetor.ltts.frw.model.util.ModelFile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManDocGenerator {

	public static enum Type {
		doc, trans, subtran, template, profile, profiletype, schema, task, componentSchema, dict, tables
	};
	
	/**
	 * 按类型生成man文档
	 * @param zdocRoot
	 * @param type
	 * @param modelLoader
	 * @throws Exception
	 */
	public static void generate(File zdocRoot, Type type, AntModelLoader modelLoader) throws Exception {
		List<ModelFileAware> modelall = modelLoader.getSourceModels();
		List<DocGenerator.Config> configs = null;
		if (type == Type.tables) {
			configs = DocGenerator.dbConfigs;
			generateTableOrDict(zdocRoot, configs, modelall, type);
		} else if (type == Type.dict) {
			configs = DocGenerator.dicts;
			generateTableOrDict(zdocRoot, configs, modelall, type);
		} else {
			configs = DocGenerator.configs;
			generateTrans(zdocRoot, configs, modelall, type);
		}
	}

	private static void generateTrans(File zdocRoot, List<DocGenerator.Config> configs,
			List<ModelFileAware> modelall, Type type) throws Exception {
		Map<String, Map<String, List<ModelFileAware>>> indexMap = Maps.newLinkedHashMap();
		Map<String, DocGenerator.Config> configMap = Maps.newLinkedHashMap();
		Map<String, List<ModelFileAware>> mapBusi = null;
		Map<String, Category> categoryMap = Maps.newLinkedHashMap();
		// Keyed by the short name, such as dp, in the order of the categorys list.
		for(Category cat:categorys){
			categoryMap.put(cat.name, cat);
		}
		Map<String, String> summary = Maps.newLinkedHashMap();
		for (DocGenerator.Config config : configs) {
			List<ModelFileAware> models = getModelsByType(modelall, config);
			// A config with no matching models gets no directory, and it is left out of summary,
			// configMap and the index.
			if (models.size() == 0) {
				continue;
			}
			File zdoc = new File(zdocRoot, config.id);
			if (!zdoc.exists()) {
				zdoc.mkdirs();
			}
			summary.put(config.id, models.size() + "");
			configMap.put(config.id, config);
			
			// A new map for each config is put into indexMap once per matching category, always as
			// the same object, so indexMap ends up holding the finished map. If no category
			// matches, the config has no index entry, but generateTransList still receives the
			// empty map.
			mapBusi = Maps.newLinkedHashMap();
			
			for (Category cat : categorys) {
				List<ModelFileAware> catModels = getModelByBusino(models, cat);
				if (catModels.size() == 0) {
					continue;
				}
				mapBusi.put(cat.name, catModels);
				indexMap.put(config.id, mapBusi);

				File busiFile = new File(zdoc, cat.name);
				if (!busiFile.exists())
					busiFile.mkdirs();
				File busiList = new File(busiFile, cat.name+".man");
				if(!busiList.exists())
					busiList.createNewFile();
				ManFileGenerator.generateBusiList(busiList, config, cat, catModels, "busilist.ftl");
				//交易和交易模板
				for (ModelFileAware mfa : catModels) {
					File man = new File(busiFile, mfa.getModelFile().getFileName() + ".man");
					// For example, a man file modified at time 200 with a model file at time 100
					// is kept as it is, and only older or missing files are rewritten.
					if (man.exists() && man.lastModified() > mfa.getModelFile().lastModified()) {
						continue;
					}
					ManFileGenerator.generate(man, mfa, type);
				}
			}

			File transList = new File(zdoc, config.id + ".man");

			ManFileGenerator.generateTransList(transList, config, models.size() + "", mapBusi, categoryMap, "translist.ftl");
		}

		//前言
		File preface = new File(zdocRoot, "preface.man");
		if (!preface.exists()) {
			preface.createNewFile();
		}
		ManFileGenerator.generatePreface(preface, summary, configMap, "preface.ftl");
		//索引
		File index = new File(zdocRoot, "index.xml");
		ManFileGenerator.generateIndex(index, indexMap, configMap, categoryMap, "index_xml.ftl");
		ManFileGenerator.copyHtmlFont("交易", zdocRoot.getAbsolutePath());
	}
	
	private static void generateTableOrDict(File zdocRoot, List<DocGenerator.Config> configs, List<ModelFileAware> modelall,
			Type type) throws Exception {
		// Only the first config picks the schemas, so an empty configs list throws
		// IndexOutOfBoundsException.
		List<ModelFileAware> schemas = getModelsByType(modelall, configs.get(0));

		Map<String, Schema> schemaMap = Maps.newLinkedHashMap();
		Map<String, List<ModelObject>> modelsOfSchema = Maps.newLinkedHashMap();
		//表及其所属模型的映射，用于生成整体的前言文档和索引文档
		for (ModelFileAware mfa : schemas) {// schema
			Schema schema = (Schema) mfa;
			schemaMap.put(schema.getId(), schema);
			//schema所属的模型，如果不存在就为schema创建一个容器(list)
			if (modelsOfSchema.get(schema.getId()) == null) {
				modelsOfSchema.put(schema.getId(), new ArrayList<ModelObject>());
			}
			Class<?> clazz = null;
			// Type dict, the only other type that reaches this method, selects restriction types.
			if (type == Type.tables) {
				clazz = Table.class;
			} else {
				clazz = RestrictionType.class;
			}
			List<?> models = schema.getModels(clazz);
			modelsOfSchema.get(schema.getId()).addAll((List<ModelObject>) models);

			File schemaDir = new File(zdocRoot, schema.getId());
			if (!schemaDir.exists()) {
				schemaDir.mkdirs();
			}
			//生成模型文件
			for (ModelObject model : (List<ModelObject>)models) {
				File modelMan = new File(schemaDir, model.getId() + ".man");
				if (modelMan.exists()) {
					modelMan.createNewFile();
				}
				// Freshness is judged against the schema's model file, because tables and
				// restriction types have no source file of their own.
				if (modelMan.exists() && modelMan.lastModified() > mfa.getModelFile().lastModified()) {
					continue;
				}
				ManFileGenerator.generate(modelMan, schema, model, type);
			}
			//生成模型列表
			File modelOfSchemaList = new File(schemaDir, schema.getId() + ".man");
			if (!modelOfSchemaList.exists()) {
				modelOfSchemaList.createNewFile();
			}
			ManFileGenerator.generateModelOfSchemaList(modelOfSchemaList, schema, modelsOfSchema, type);
		}

		//前言
		File preface = new File(zdocRoot, "preface.man");
		if (!preface.exists()) {
			preface.createNewFile();
		}
		ManFileGenerator.generatePrefaceSum(preface, schemaMap, modelsOfSchema, type);
		//索引
		File index = new File(zdocRoot, "index.xml");
		ManFileGenerator.generateTableOrDictIndex(index, schemaMap, modelsOfSchema, type);
		// Only tables and dict call this method, so one of the two titles is always set.
		String title = null;
		if (type == Type.tables) {
			title = "表";
		}
		if (type == Type.dict) {
			title = "数据字典";
		}
		ManFileGenerator.copyHtmlFont(title, zdocRoot.getAbsolutePath());
	}
	
	/**
	 * Categories are visited in this list's order (DP, LN, PB, GL, IO), not in the order the enum
	 * declares them, and this order sets the order of the category directories and index entries.
	 */
	public static List<Category> categorys = Lists.newLinkedList();

	static {
		categorys.add(Category.DP);
		categorys.add(Category.LN);
		categorys.add(Category.PB);
		categorys.add(Category.GL);
		categorys.add(Category.IO);
	}

	public enum Category {
		/**
		 * str holds comma-separated path fragments matched against a model's full path, with the
		 * path's separators written as backslashes like the fragments.
		 */
		LN("\\ln\\","ln", "贷款"), DP("\\dp\\","dp", "存款"), GL("\\gl\\","gl", "内部户"), IO("\\io\\,\\ct\\", "io", "渠道"), PB("\\sys\\,\\pb\\,\\de\\,\\sys-hfbk\\", "pb", "公共");
	
		/**
		 * Enum constants are single shared instances, so changing str through its setter changes
		 * the matching in every later call.
		 */
		public String str;
		public String name;
		public String longname;

		public String getStr() {
			return str;
		}

		public void setStr(String str) {
			this.str = str;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLongname() {
			return longname;
		}

		public void setLongname(String longname) {
			this.longname = longname;
		}

		Category(String str, String name, String longname) {
			this.str = str;
			this.name = name;
			this.longname = longname;

		}
		
	}

	/**
	 * Keeps models whose full path, with slashes turned into backslashes, contains any of the
	 * category's fragments. For example, src/ln/trans/a.xml becomes src\ln\trans\a.xml, which
	 * contains \ln\ and so matches LN.
	 */
	private static List<ModelFileAware> getModelByBusino(
			List<ModelFileAware> modelall, Category cat) {
		List<ModelFileAware> models = Lists.newArrayList();
		for (ModelFileAware mfa : modelall) {
			ModelFile mf = mfa.getModelFile();
			String[] str = cat.str.split(",");
			for (String str1 : str) {
				if (mf.getFullPath().replace('/', '\\').indexOf(str1) != -1) {
					models.add(mfa);
				}
			}

		}
		return models;

	}

	/**
	 * Selects models whose class is the config's type or a subtype of it. For the ids tables and
	 * dict, a model is also cast to Schema and is kept only if it holds at least one table or
	 * dictionary entry.
	 */
	private static List<ModelFileAware> getModelsByType(
			List<ModelFileAware> modelall, DocGenerator.Config config) {
		List<ModelFileAware> models = Lists.newArrayList();
		for (ModelFileAware mfa : modelall) {
			if (config.type.isAssignableFrom(mfa.getClass())) {
				if(config.id.equals("tables")){
					Schema schema = (Schema)mfa;
					if(null==schema.getModels(Table.class) || 0==schema.getModels(Table.class).size()){
						continue;
					}else{
						models.add(mfa);
					}
				}else if(config.id.equals("dict")){
					Schema schema = (Schema)mfa;
					if(null==AppDocGenerator.getDicts(schema) || 0==AppDocGenerator.getDicts(schema).size()){
						continue;
					}else{
						models.add(mfa);
					}
				}else{
					models.add(mfa); 
				}
			}
		}
		
		return models;
	}
	
	/**
	 * With type tables, the check prints only the dbConfigs ids equal to tables; type doc would
	 * print every id.
	 */
	public static void main(String[] args) {
		Type type = ManDocGenerator.Type.tables;
		List<DocGenerator.Config> configs = DocGenerator.dbConfigs;
		for(DocGenerator.Config config:configs){
			if(!(type == ManDocGenerator.Type.doc ||  type.name().equals(config.id)) ){
				continue;
			}
			System.out.println(config.id);
		}
	}
	
}

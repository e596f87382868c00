/*
 * Writes one project's documentation for a chosen kind (tables, data dictionaries or transactions)
 * from models held by the Ant model loader. For each Config of that kind it gathers the project's
 * file-backed models, writes a .man file per model under a directory named by the config id, and
 * records each model in modelObjectMap. Models whose .man file is newer than the model file are
 * recorded but not rewritten. Once any model has been counted, the preface, index.xml, list files
 * and fonts are written again after each config that had models.
 */
package cn.valbetor.ant.task.doc;

import cn.valbetor.ant.model.AntModelLoader;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModuleConf;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.generator.docz.DocAssist;
import cn.valbetor.ltts.frw.model.generator.docz.DocGenerator;
import cn.valbetor.ltts.frw.model.generator.docz.DocGenerator.Config;
import cn.valbetor.ltts.frw.model.generator.docz.DocGenerator.TYPE;
import cn.valbetor.ltts.frw.model.util.FileModelFile;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

/**
 * 针对一个应用工程进行文档生成,并返回是否生成了文档
 *
 */

public class AppDocGenerator {

	public static boolean generateZDOC(String zDocDir, File project, AntModelLoader modelLoader, TYPE type) throws Exception {
		// Counted across all configs and never reset, so after the first accepted model every
		// later config with models rewrites the summary files.
		int flag = 0;
		
		List<ModelFileAware> modelList = null;

		// Insertion-ordered by config id; index, preface and list generation all read it, and
		// since it grows across configs each rewrite includes the earlier ones.
		Map<String, List<DocAssist>> modelObjectMap = new LinkedHashMap<String, List<DocAssist>>();
		File zdoc = null;
		String manFileName = null;
		String manPath = null;
		String title = null;
		
		List<Config> configs = null;
		if(type == TYPE.db){
			configs = DocGenerator.dbConfigs;
			title = "表";
		}else if(type == TYPE.dict){
			configs = DocGenerator.dicts;
			title = "数据字典";
		}else{
			configs = DocGenerator.configs;
			title = "交易";
		}

		for (Config config : configs) {
			if(type == TYPE.db || type == TYPE.dict){
				// Tables and dictionary types are read out of Schema models, so db and dict scan
				// schemas for every config.
				modelList = getAllModels(Schema.class, project, modelLoader);
			}else{
				modelList = getAllModels(config.type, project, modelLoader);
			}
			
			if(modelList.size() == 0) {
				continue;
			}
			modelObjectMap.put(config.id, new ArrayList<DocAssist>());
			for (ModelFileAware model : modelList) {
				// Only file-backed models are documented; the FileModelFile casts below depend on
				// this check.
				if (!(model.getModelFile() instanceof FileModelFile)) {
					continue;
				}
				
				if(type == TYPE.db){
					Schema schema = (Schema)model;
					if(schema.getModels(Table.class) == null || schema.getModels(Table.class).size() == 0){
						continue;
					}
				}
				
				if(type == TYPE.dict){
					Schema schema = (Schema)model;
					if(getDicts(schema).size() == 0){
						continue;
					}
				}

				flag++;
				manPath = config.id;
				// Example: model id acct from file acct.tables.xml gives acct.tables.xml.man, the
				// suffix DocCollector looks for.
				manFileName = getManFileName(model) + ".man";
				zdoc = new File(zDocDir + SystemUtils.FILE_SEPARATOR + manPath + SystemUtils.FILE_SEPARATOR + manFileName);
				modelObjectMap.get(manPath).add(new DocAssist(model, manFileName));

				// The model is already recorded above, so an up-to-date .man file stays listed in
				// the index even though it is not regenerated.
				if(zdoc.exists() && zdoc.lastModified() > ((FileModelFile)model.getModelFile()).lastModified()){
					continue;
				}
				if (!zdoc.getParentFile().exists()) {
					zdoc.getParentFile().mkdirs();
				}
				DocGenerator.generate(model, zdoc, type);
			}
			if (flag == 0) {
				continue;
			}
			// 写入首页描述信息
			zdoc = new File(zDocDir + "/ltts_preface.man");
			if (!zdoc.getParentFile().exists()) {
				zdoc.getParentFile().mkdirs();
			}
			DocGenerator.generateModule(adaptModuleConf(project.getName()), modelObjectMap, zdoc, type);

			// 写入index.xml索引
			zdoc = new File(zDocDir + "/index.xml");
			if (!zdoc.getParentFile().exists()) {
				zdoc.getParentFile().mkdirs();
			}

			DocGenerator.generateIndexFile(modelObjectMap, zdoc, type);

			for (String modelKey : modelObjectMap.keySet()) {
				zdoc = new File(zDocDir + "/" + modelKey + "/" + modelKey + "_list.man");
				if (!zdoc.getParentFile().exists()) {
					zdoc.getParentFile().mkdirs();
				}
				DocGenerator.generateList(modelObjectMap.get(modelKey), DocGenerator.getConfigLongName(modelKey), zdoc);
			}
			DocGenerator.copyHtmlFont(title, zDocDir);
		}
		

		return 0 != flag;
	}

	public static List<ElementType> getDicts(Schema schema){
		List<ElementType> types = new ArrayList<ElementType>();
		
		if(schema.getModels(RestrictionType.class) != null){
			types.addAll(schema.getModels(RestrictionType.class));
		}
		
		return types;
	}
	
	private static String getManFileName(ModelFileAware model) {
		return model.getId() + "." + getMiddlePart(model) + ".xml";
	}

	/**
	 * 文件命名为model-id.suffix.xml，此处从模型文件名中取出suffix部分
	 */
	private static String getMiddlePart(ModelFileAware model) {
		// Example: acct.trans.xml trims to acct.trans and yields trans; acct.xml yields acct; a
		// name with no dot at all makes the first substring throw.
		FileModelFile file = ((FileModelFile) model.getModelFile());
		String fileName = file.getFileName();
		String str = fileName.substring(0, fileName.lastIndexOf("."));
		return str.substring(str.lastIndexOf(".") + 1);
	}

	/**
	 * 首先根据模型类型获取对应的模型集合，然后对模型进行初步过滤：只取所对应的模型来源于某一应用工程的文件
	 */
	private static List<ModelFileAware> getAllModels(Class<?> type, File project, AntModelLoader modelLoader) {
		List<ModelFileAware> mfas = modelLoader.getSourceModels();
		List<ModelFileAware> result = Lists.newArrayList();
		
		String path = project.getAbsolutePath();
		for (ModelFileAware mfa : mfas) {
			// isAssignableFrom lets subclasses of the requested type match as well.
			if (!type.isAssignableFrom(mfa.getClass())) {
				continue;
			}

			FileModelFile fmf = (FileModelFile) mfa.getModelFile();
			// The project path is tested with a separator after it, so a sibling directory whose
			// name starts with the project's name does not match.
			if(fmf.getFullPath().startsWith(path + SystemUtils.FILE_SEPARATOR)){
				result.add(mfa);
			}
		}

		return result;
	}

	/**
	 * Any exception while building the ModuleConf is swallowed and null is returned, and that null
	 * goes on to generateModule.
	 */
	private static ModuleConf adaptModuleConf(String pname) {
		ModuleConf module = null;
		try {
			module = ModuleConf.create();

			module.setId(pname);
			module.setProvider("Vendor.example");
			module.setVersion(DocCollector.VERSION);
			return module;

		} catch (Exception e) {
		}
		return null;
	}

}

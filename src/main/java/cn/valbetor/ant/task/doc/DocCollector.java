package cn.valbetor.ant.task.doc;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the structure of ZDOC, not the content of the docment
 */
public class DocCollector {
	/**
	 * Also used by AppDocGenerator as the version of each project's ModuleConf.
	 */
	public static final String VERSION = "1.0.0-SNAPSHOT";

	/**
	 * Maps a sub-module directory name, matched exactly, to its display name and to the sort
	 * number that orders sub-modules, from 1 for trans to 10 for tables.
	 */
	public enum SubModuleName {
		trans("trans", "交易", 1),
		profile("profile","规则",4),
		profiletype("profiletype","规则类型",5),
		subtran("subtran","子交易",2),
		template("template","模板",3),
		schema("schema","元数据",6),
		dict("dict","数据字典",7),
		task("task","批量业务",8),
		componentSchema("componentSchema","服务组件",9),
		tables("tables","表",10);
		
		private String name;
		private String longname;
		private int sortNo;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getSortNo() {
			return sortNo;
		}

		public void setSortNo(int sortNo) {
			this.sortNo = sortNo;
		}

		public String getLongname() {
			return longname;
		}

		public void setLongname(String longname) {
			this.longname = longname;
		}

		private SubModuleName(String name, String longname,int num) {
			this.name = name;
			this.longname = longname;
			this.sortNo = num;
		}
	}

	/**
	 * The structure of ZDOC which is put into zdocRoot
	 * 
	 * @param zdocRoot Destination directory of ZDOC
	 * @throws Exception
	 */
	public static void generateZDOC(File zdocRoot) throws Exception {
		// 第一层
		Map<String, AssistModuleModel> moduleMap = new HashMap<String, AssistModuleModel>();

		// Only directories directly under the root are projects; plain files there, such as
		// index.xml, are ignored.
		File[] projects = zdocRoot.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		AssistModuleModel model = null;
		// listFiles gives null when the root is not a readable directory; nothing is written at
		// all in that case.
		if (projects == null || projects.length == 0)
			return;
		for (File project : projects) {
			model = generateModel(project);
			// Projects with no recognised sub-module directory are left out of the index and the
			// module page.
			if (model.getSubModules().size() > 0) {
				moduleMap.put(project.getName(), model);
			}
		}
		// index.xml is overwritten on every run; its parent is the root itself, which listFiles
		// has just shown to exist.
		File ltts_indexAll = new File(zdocRoot, "index.xml");
		if (!ltts_indexAll.getParentFile().exists()) {
			ltts_indexAll.getParentFile().mkdirs();
		}
		ZDOCGenerator.generateIndex(moduleMap, ltts_indexAll);

		File lttsModulePreface_man = new File(zdocRoot, "ltts_modules.man");
		if (!lttsModulePreface_man.getParentFile().exists()) {
			lttsModulePreface_man.getParentFile().mkdirs();
		}
		ZDOCGenerator.generateModules(moduleMap, lttsModulePreface_man);

		ZDOCGenerator.copyHtmlFont(zdocRoot);
	}

	private static AssistModuleModel generateModel(File project) throws IOException {
		AssistModuleModel model = new AssistModuleModel();
		model.setId(project.getName());
		// Fixed relative name, matching the preface file AppDocGenerator writes at each project
		// root.
		model.setLttsPrefaceManPath("ltts_preface.man");
		List<AssistSubModuleModel> subModules = generateSubModules(project);
		model.setSubModules(subModules);
		return model;
	}

	private static List<AssistSubModuleModel> generateSubModules(File module) throws IOException {
		File[] subModuleFiles = module.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory() && isSubModule(pathname)) {
					return true;
				}
				return false;
			}
		});

		List<AssistSubModuleModel> subModules = new ArrayList<AssistSubModuleModel>();
		// A failed listing yields an empty list, so generateZDOC drops the project.
		if (subModuleFiles == null)
			return subModules;

		AssistSubModuleModel sub = null;

		for (File subModule : subModuleFiles) {
			sub = new AssistSubModuleModel();
			sub.setFileName(subModule.getName());
			// Example: a trans directory gets trans_list.man, the list file AppDocGenerator writes
			// inside that directory.
			sub.setListManPath(sub.getFileName() + "_list.man");
			sub.setLongname(generateSubModuleLongname(subModule));
			sub.setManFiles(generateManFiles(subModule));
			int sortNo = generateSortNo(subModule);
			sub.setSortNo(sortNo);
			subModules.add(sub);
		}
		
		// Ascending by sort number, so trans (1) comes before subtran (2) and tables (10) comes
		// last.
		Collections.sort(subModules, new Comparator<AssistSubModuleModel>() {
			@Override
			public int compare(AssistSubModuleModel o1, AssistSubModuleModel o2) {
				// Subtraction cannot overflow here, because every sort number is between 0 and 10.
				return o1.getSortNo()-o2.getSortNo();
			}
		});
		return subModules;
	}

	/**
	 * Looks up the SubModuleName whose name equals the directory name; a name with no match gets
	 * 0, which would sort ahead of every named entry.
	 */
	private static int generateSortNo(File subModule) {
		String mudleName = subModule.getName();
		if (mudleName.equals(SubModuleName.trans.getName())) {
			return SubModuleName.trans.getSortNo();
		} else if (mudleName.equals(SubModuleName.profile.getName())) {
			return SubModuleName.profile.getSortNo();
		} else if (mudleName.equals(SubModuleName.profiletype.getName())) {
			return SubModuleName.profiletype.getSortNo();
		} else if (mudleName.equals(SubModuleName.schema.getName())) {
			return SubModuleName.schema.getSortNo();
		} else if (mudleName.equals(SubModuleName.dict.getName())) {
			return SubModuleName.dict.getSortNo();
		} else if (mudleName.equals(SubModuleName.subtran.getName())) {
			return SubModuleName.subtran.getSortNo();
		} else if (mudleName.equals(SubModuleName.template.getName())) {
			return SubModuleName.template.getSortNo();
		} else if (mudleName.equals(SubModuleName.task.getName())) {
			return SubModuleName.task.getSortNo();
		} else if (mudleName.equals(SubModuleName.componentSchema.getName())) {
			return SubModuleName.componentSchema.getSortNo();
		} else if (mudleName.equals(SubModuleName.tables.getName())) {
			return SubModuleName.tables.getSortNo();
		} else {
			return 0;
		}

	}

	/**
	 * Returns null rather than an empty list when the directory cannot be listed; file order
	 * follows listFiles.
	 */
	private static List<AssistManModel> generateManFiles(File subModule) {
		List<AssistManModel> manModels = new ArrayList<AssistManModel>();
		File mans[] = subModule.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Matches names ending in xml.man, such as acct.tables.xml.man produced by
				// AppDocGenerator.
				return pathname.getName().endsWith("xml.man");
			}
		});
		if (mans == null)
			return null;
		for (File man : mans) {
			AssistManModel manModel = new AssistManModel();
			manModel.setFileName(man.getName());
			manModels.add(manModel);
		}

		return manModels;
	}

	private static boolean isSubModule(File module) {
		// Exact, case-sensitive name comparison against nine of the SubModuleName entries; task is
		// not among them.
		if (module.getName().equals(SubModuleName.trans.getName())
				|| module.getName().equals(SubModuleName.profile.getName())
				|| module.getName().equals(SubModuleName.profiletype.getName())
				|| module.getName().equals(SubModuleName.schema.getName())
				|| module.getName().equals(SubModuleName.subtran.getName())
				|| module.getName().equals(SubModuleName.template.getName())
				|| module.getName().equals(SubModuleName.componentSchema.getName())
				|| module.getName().equals(SubModuleName.dict.getName())
				|| module.getName().equals(SubModuleName.tables.getName())) {
			return true;
		}
		return false;
	}

	private static String generateSubModuleLongname(File subModule) {
		// Same lookup as generateSortNo but for the display name; an unmatched name gives an empty
		// string.
		String mudleName = subModule.getName();
		if (mudleName.equals(SubModuleName.trans.getName())) {
			return SubModuleName.trans.getLongname();
		} else if (mudleName.equals(SubModuleName.profile.getName())) {
			return SubModuleName.profile.getLongname();
		} else if (mudleName.equals(SubModuleName.profiletype.getName())) {
			return SubModuleName.profiletype.getLongname();
		} else if (mudleName.equals(SubModuleName.schema.getName())) {
			return SubModuleName.schema.getLongname();
		} else if (mudleName.equals(SubModuleName.dict.getName())) {
			return SubModuleName.dict.getLongname();
		} else if (mudleName.equals(SubModuleName.subtran.getName())) {
			return SubModuleName.subtran.getLongname();
		} else if (mudleName.equals(SubModuleName.template.getName())) {
			return SubModuleName.template.getLongname();
		} else if (mudleName.equals(SubModuleName.componentSchema.getName())) {
			return SubModuleName.componentSchema.getLongname();
		} else if (mudleName.equals(SubModuleName.tables.getName())) {
			return SubModuleName.tables.getLongname();
		}
		return "";
	}

}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator.docz;

import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModuleConf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocGenerator {

	public enum TYPE {
		tran, db, dict
	}

	public static class Config {
		public String id;
		public Class<?> type;
		public String ftlName;
		public Object help;
	}

	public static List<Config> configs = new ArrayList<Config>();
	public static List<Config> dbConfigs = new ArrayList<Config>();
	public static List<Config> dicts = new ArrayList<Config>();

	private static UnsupportedOperationException notYet() {
		return new UnsupportedOperationException("stand-in: document generation is not written yet");
	}

	public static void generate(ModelFileAware model, File dir, TYPE type) throws Exception {
		throw notYet();
	}

	public static void generateModule(ModuleConf conf, Map<String, List<DocAssist>> docs, File dir, TYPE type) throws Exception {
		throw notYet();
	}

	public static void generateIndexFile(Map<String, List<DocAssist>> docs, File dir, TYPE type) throws Exception {
		throw notYet();
	}

	public static void generateList(List<DocAssist> docs, String longName, File dir) throws Exception {
		throw notYet();
	}

	public static String getConfigLongName(String configId) throws Exception {
		throw notYet();
	}

	public static void copyHtmlFont(String title, String zDocDir) throws Exception {
		throw notYet();
	}
}

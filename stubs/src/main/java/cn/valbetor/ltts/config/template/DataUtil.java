/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.config.template;

import cn.valbetor.ltts.frw.model.util.ModelFile;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class DataUtil {

	/** The key=value lines of a settings file. */
	public static Map<String, String> getFileSettings(ModelFile file) throws Exception {
		Properties p = new Properties();
		InputStream in = file.getInputStream();
		try {
			p.load(in);
		} finally {
			in.close();
		}
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (String key : p.stringPropertyNames())
			ret.put(key, p.getProperty(key).trim());
		return ret;
	}
}

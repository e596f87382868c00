/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator;

import freemarker.template.Configuration;

public class ConfigurationFacotry {

	/** A FreeMarker configuration that loads templates from type's package. */
	public static Configuration getConfiguration(Class<?> type) {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
		cfg.setClassForTemplateLoading(type, "");
		cfg.setDefaultEncoding("UTF-8");
		return cfg;
	}
}

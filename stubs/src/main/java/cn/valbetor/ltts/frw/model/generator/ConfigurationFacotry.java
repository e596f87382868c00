/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;

public class ConfigurationFacotry {

	/** A FreeMarker configuration that loads templates from type's package; templates see public fields too. */
	public static Configuration getConfiguration(Class<?> type) {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
		DefaultObjectWrapperBuilder wrapper = new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_32);
		wrapper.setExposeFields(true);
		cfg.setObjectWrapper(wrapper.build());
		cfg.setClassForTemplateLoading(type, "");
		cfg.setDefaultEncoding("UTF-8");
		return cfg;
	}
}

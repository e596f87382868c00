/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import cn.valbetor.ltts.base.util.LogUtil;
import cn.valbetor.ltts.frw.model.ModelFactory;
import cn.valbetor.ltts.frw.model.ModelObject;
import cn.valbetor.ltts.frw.model.db.TableFinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ModelFactoryUtil {

	/** Finds, for a model, where its tables are looked up by name. */
	public interface ModelFactoryByModel {

		TableFinder getModelFactory(Object model);

		boolean isFileIDUnique(Class<?> type, String fileId);
	}

	public static XmlConfigManager xcm = new XmlConfigManager();

	private static ModelFactoryByModel modelFactoryByModel;
	private static ModelFactory globalModelFactory;

	static {
		ModelClasses.register();
	}

	/** The top model of file, or null when it cannot be read or its root element names no model class. */
	public static ModelObject parse(ModelFile file) {
		try {
			return xcm.load(file);
		} catch (Exception e) {
			LogUtil.log.error(file.getFullPath() + ": " + e.getMessage());
			return null;
		}
	}

	/** A copy made by writing model out and reading it back. */
	public static Object clone(Object model) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xcm.save(model, out);
		final byte[] bytes = out.toByteArray();
		return xcm.load(new InputStreamModelFile(new ByteArrayInputStream(bytes), "clone.xml"));
	}

	public static void setModelFactoryByModel(ModelFactoryByModel byModel) {
		modelFactoryByModel = byModel;
	}

	public static void setGlobalModelFactory(ModelFactory factory) {
		globalModelFactory = factory;
	}

	public static ModelFactory getGlobalModelFactory() {
		return globalModelFactory;
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model;

/** Makes every model object the reader builds; a program installs its own creator in instance. */
public class ModelObjectCreator {

	public static ModelObjectCreator instance = new ModelObjectCreator();

	public <T> T create(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + type, e);
		}
	}
}

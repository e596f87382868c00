/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

import java.util.LinkedHashMap;
import java.util.Map;

/** The built-in simple types, by id. */
public class SimpleTypeModelFactory {

	public static final SimpleTypeModelFactory INSTANCE = new SimpleTypeModelFactory();

	private final Map<String, SimpleType> types = new LinkedHashMap<String, SimpleType>();

	private SimpleTypeModelFactory() {
		for (String id : new String[] { "string", "fixString", "dateString", "int", "long", "decimal", "amount", "boolean",
				"date", "dateTime", "time", "timestamp" }) {
			SimpleType t = new SimpleType();
			t.setId(id);
			types.put(id, t);
		}
	}

	/** The simple type id when type can hold one, else null. */
	public Object getModel(Class<?> type, String id) {
		return type.isAssignableFrom(SimpleType.class) ? types.get(id) : null;
	}
}

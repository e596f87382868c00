/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import net.sf.cglib.proxy.Factory;

public class ModelUtil {

	/** The model class a cglib proxy class was made from; any other class as it is. */
	public static Class<?> getOriginalClass(Class<?> c) {
		while (Factory.class.isAssignableFrom(c))
			c = c.getSuperclass();
		return c;
	}
}

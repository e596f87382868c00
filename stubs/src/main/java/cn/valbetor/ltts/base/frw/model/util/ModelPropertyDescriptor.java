/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.base.frw.model.util;

import cn.valbetor.ltts.base.util.ClassUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** A bean property of a model class, found from its getter or setter, with the field that holds it. */
public class ModelPropertyDescriptor {

	private final String property;
	private final Field field;
	private final Method getter;

	private ModelPropertyDescriptor(String property, Field field, Method getter) {
		this.property = property;
		this.field = field;
		this.getter = getter;
	}

	public static ModelPropertyDescriptor get(Method method, boolean isGetter) {
		String property = ClassUtils.getPropertyName(method);
		Class<?> c = method.getDeclaringClass();
		Field field = findField(c, property);
		Method getter = isGetter ? method : findGetter(c, property);
		return new ModelPropertyDescriptor(property, field, getter);
	}

	private static Field findField(Class<?> c, String name) {
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	/** The public getter of property on c (getX or isX), null when there is none. */
	public static Method findGetter(Class<?> c, String property) {
		String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (String name : new String[] { "get" + cap, "is" + cap }) {
			try {
				return c.getMethod(name);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	public Field getField() {
		return field;
	}

	public boolean isAnnotationPresent(Class<? extends Annotation> type) {
		return field != null && field.isAnnotationPresent(type);
	}

	public String getProperty() {
		return property;
	}

	/** The value the property holds in bean: its field's (a getter may derive more), else its getter's. */
	public Object getProperty(Object bean) throws Exception {
		if (field != null) {
			field.setAccessible(true);
			return field.get(bean);
		}
		return getter == null ? null : getter.invoke(bean);
	}
}

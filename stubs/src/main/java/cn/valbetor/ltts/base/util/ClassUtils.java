/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.base.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ClassUtils {

	public static boolean isSetterMethod(Method m) {
		return !Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("set") && m.getName().length() > 3
				&& m.getParameterTypes().length == 1;
	}

	public static boolean isGetterMethod(Method m) {
		if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getReturnType() == void.class)
			return false;
		String n = m.getName();
		return (n.startsWith("get") && n.length() > 3 && !n.equals("getClass")) || (n.startsWith("is") && n.length() > 2);
	}

	/** The bean property a getter or setter stands for: getFieldLength gives fieldLength. */
	public static String getPropertyName(Method m) {
		String n = m.getName();
		n = n.startsWith("is") ? n.substring(2) : n.substring(3);
		return Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}
}

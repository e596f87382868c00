/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.base.util;

public class EnumUtils {

	/** The constant of type whose name matches text, ignoring case; fails on an unknown name. */
	public static <E extends Enum<E>> E toEnum(Class<E> type, String text) {
		for (E e : type.getEnumConstants()) {
			if (e.name().equalsIgnoreCase(text.trim()))
				return e;
		}
		throw new IllegalArgumentException(type.getSimpleName() + " has no constant " + text);
	}
}

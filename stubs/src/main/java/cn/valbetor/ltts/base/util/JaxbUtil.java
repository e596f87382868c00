/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.base.util;

import org.xml.sax.Locator;
import org.xml.sax.helpers.LocatorImpl;

public class JaxbUtil {

	private static final ThreadLocal<Locator> current = new ThreadLocal<Locator>();

	/** Set by the model reader while it parses a file. */
	public static void setLocator(Locator locator) {
		current.set(locator);
	}

	/** A copy of the reader's position now, or null outside a parse. */
	public static Locator getLocator() {
		Locator l = current.get();
		return l == null ? null : new LocatorImpl(l);
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Locator;

/** Where a model object stands in its file: the end of its start tag, and where each property was set. */
public class ModelObjectLocator {

	private Locator startElementEndLocator;
	private final Map<String, Locator> endLocatorByField = new HashMap<String, Locator>();

	public Locator getStartElementEndLocator() {
		return startElementEndLocator;
	}

	public void setStartElementEndLocator(Locator locator) {
		this.startElementEndLocator = locator;
	}

	public Map<String, Locator> getEndLocatorByField() {
		return endLocatorByField;
	}
}

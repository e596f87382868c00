/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.validate;

import org.xml.sax.Locator;

public class ValidationError {

	private final Locator locator;
	private final String message;

	public ValidationError(Locator locator, String message) {
		this.locator = locator;
		this.message = message;
	}

	public Locator getLocator() {
		return locator;
	}

	public String getMessage() {
		return message;
	}
}

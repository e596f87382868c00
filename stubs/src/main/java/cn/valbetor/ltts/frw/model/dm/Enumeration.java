/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

import cn.valbetor.ltts.frw.model.AbstractModelObject;

public class Enumeration extends AbstractModelObject {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

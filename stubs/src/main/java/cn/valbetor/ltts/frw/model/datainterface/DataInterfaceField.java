/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.datainterface;

import cn.valbetor.ltts.frw.model.dm.ElementEx;

public class DataInterfaceField extends DataInterfaceElement implements ElementEx {

	private Boolean required;

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}
}

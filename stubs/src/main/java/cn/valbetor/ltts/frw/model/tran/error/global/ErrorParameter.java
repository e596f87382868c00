/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.tran.error.global;

import cn.valbetor.ltts.frw.model.AbstractModelObject;

public class ErrorParameter extends AbstractModelObject {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.tran.error.global;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import java.util.ArrayList;
import java.util.List;

public class ErrorConfs extends AbstractModelObject {

	private List<ErrorConf> errors = new ArrayList<ErrorConf>();

	public List<ErrorConf> getErrors() {
		return errors;
	}

	public void setErrors(List<ErrorConf> errors) {
		this.errors = errors;
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.tran.error.global;

import cn.valbetor.ltts.frw.model.AbstractModelFileAware;
import java.util.ArrayList;
import java.util.List;

public class GlobalErrorConf extends AbstractModelFileAware {

	private List<ErrorConfs> errors = new ArrayList<ErrorConfs>();

	public List<ErrorConfs> getErrors() {
		return errors;
	}

	public void setErrors(List<ErrorConfs> errors) {
		this.errors = errors;
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.sql;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import java.util.ArrayList;
import java.util.List;

public class ParameterMap extends AbstractModelObject {

	private String clazz;

	private List<Parameter> parameters = new ArrayList<Parameter>();

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}
}

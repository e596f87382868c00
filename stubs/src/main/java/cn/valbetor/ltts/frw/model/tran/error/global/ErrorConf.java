/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.tran.error.global;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import java.util.ArrayList;
import java.util.List;

public class ErrorConf extends AbstractModelObject {

	private Type type;

	private String message;

	private String errorCode;

	private List<ErrorParameter> parameters = new ArrayList<ErrorParameter>();

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<ErrorParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<ErrorParameter> parameters) {
		this.parameters = parameters;
	}

	public enum Type {
		error, warning;

		public String getValue() {
			return name();
		}
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.datainterface;

import cn.valbetor.ltts.frw.model.AbstractModelObject;

public class DataInterface extends AbstractModelObject {

	private DataInterfaceFields input;

	private DataInterfaceFields output;

	private DataInterfaceFields property;

	public DataInterfaceFields getInput() {
		return input;
	}

	public void setInput(DataInterfaceFields input) {
		this.input = input;
	}

	public DataInterfaceFields getOutput() {
		return output;
	}

	public void setOutput(DataInterfaceFields output) {
		this.output = output;
	}

	public DataInterfaceFields getProperty() {
		return property;
	}

	public void setProperty(DataInterfaceFields property) {
		this.property = property;
	}
}

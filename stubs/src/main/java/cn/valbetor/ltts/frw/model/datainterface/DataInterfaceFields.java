/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.datainterface;

import java.util.ArrayList;
import java.util.List;

/** A group of data interface elements. */
public class DataInterfaceFields extends DataInterfaceElement {

	private List<DataInterfaceElement> elements = new ArrayList<DataInterfaceElement>();

	public List<DataInterfaceElement> getElements() {
		return elements;
	}

	public void setElements(List<DataInterfaceElement> elements) {
		this.elements = elements;
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm.internal;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.dm.Element;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import java.util.ArrayList;
import java.util.List;

public class DefaultComplexType extends AbstractModelObject implements ElementType {

	private Boolean dict;

	private List<Element> elements = new ArrayList<Element>();

	public Boolean getDict() {
		return dict;
	}

	public void setDict(Boolean dict) {
		this.dict = dict;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}

	public List<Element> getAllElements() {
		return getElements();
	}
}

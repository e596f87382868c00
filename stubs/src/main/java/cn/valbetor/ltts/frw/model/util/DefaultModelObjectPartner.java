/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import cn.valbetor.ltts.base.frw.model.util.ModelPropertyDescriptor;

/** A partner that keeps a locator and resolves no relation. */
public class DefaultModelObjectPartner implements ModelObjectPartner {

	private final ModelObjectLocator locator = new ModelObjectLocator();
	private Object source;

	public ModelObjectLocator getLocator() {
		return locator;
	}

	public Object getRelation(ModelPropertyDescriptor field) {
		return null;
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}
}

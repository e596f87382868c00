/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import cn.valbetor.ltts.base.frw.model.util.ModelPropertyDescriptor;

/** Serves a model object its locator and resolves its relations. */
public interface ModelObjectPartner {

	ModelObjectLocator getLocator();

	Object getRelation(ModelPropertyDescriptor field) throws Exception;

	Object getSource();

	void setSource(Object source);
}

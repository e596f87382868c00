/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import cn.valbetor.ltts.frw.model.OwnerAware;

public class ObjectPathUtil {

	/** Follows the owners up from model to the object that has none. */
	public static Object getRootObjByModel(Object model) {
		while (model instanceof OwnerAware && ((OwnerAware<?>) model).getOwner() != null)
			model = ((OwnerAware<?>) model).getOwner();
		return model;
	}
}

/*
 * Static helpers for a model build: a file-name filter for the XML files to compile, a lookup of a
 * model's top-level file model, and the source line where a model's start element ends.
 */
package cn.valbetor.ant.tools.build;

import cn.valbetor.ant.model.AntModelObjectPartner;
import cn.valbetor.ltts.base.util.LogUtil;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.util.ObjectPathUtil;

public class BuildMain {

	/**
	 * Only .xml names pass, except those ending in dev.xml, pom.xml or .page.xml; e.g.
	 * "a.page.xml" is rejected.
	 */
	public static boolean needPro(String name) {
		if (!name.endsWith(".xml"))
			return false;

		if (name.endsWith("dev.xml"))
			return false;

		if (name.endsWith("pom.xml"))
			return false;

		if (name.endsWith(".page.xml"))// page不编译
			return false;

		return true;
	}

	public static ModelFileAware getTopModel(Object model) {
		try {
			ModelFileAware root = (ModelFileAware) ObjectPathUtil.getRootObjByModel(model);
			return root;
		} catch (Exception e) {
			// Any lookup failure is logged and yields null.
			LogUtil.log.error(e);
			return null;
		}

	}

	public int getLineNumber(Object model) {
		if (model instanceof AntModelObjectPartner) {
			return ((AntModelObjectPartner) model).getLocator().getStartElementEndLocator().getLineNumber();
		} else {
			return 0;
		}

	}
}

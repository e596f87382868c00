/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator.docz;

import cn.valbetor.ltts.frw.model.ModelFileAware;

/** A model and the man file written for it. */
public class DocAssist {

	private final ModelFileAware model;
	private final String manFileName;

	public DocAssist(ModelFileAware model, String manFileName) {
		this.model = model;
		this.manFileName = manFileName;
	}

	public ModelFileAware getModel() {
		return model;
	}

	public String getManFileName() {
		return manFileName;
	}
}

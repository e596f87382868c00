/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model;

import cn.valbetor.ltts.frw.model.util.ModelFile;

/** A top model: the one object a model file holds. */
public interface ModelFileAware extends ModelObject {

	ModelFile getModelFile();
}

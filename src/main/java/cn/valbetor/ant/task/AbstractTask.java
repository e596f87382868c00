/*
 * Base Ant task holding a failonerror flag, true by default, and a model loader copied from a
 * referenced ModelLoadTask.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.model.AntModelLoader;
import cn.valbetor.ant.model.AntModelObjectPartner;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Reference;

public class AbstractTask extends Task {

	protected boolean failonerror = true;
	
	protected AntModelLoader modelLoader;
	
	/**
	 * The reference must point at a ModelLoadTask or the cast fails, and the loader is also pushed
	 * into AntModelObjectPartner's static slot.
	 */
	public void setModelLoaderRef(Reference r) throws ClassNotFoundException {
		Object referencedObject = r.getReferencedObject(getProject());
		ModelLoadTask refTask = (ModelLoadTask) referencedObject;
		modelLoader = refTask.getModelLoader();
		AntModelObjectPartner.setModelLoader(modelLoader);
	}
	
	public void setFailonerror(boolean failonerror) {
		this.failonerror = failonerror;
	}
	
}

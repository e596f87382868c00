/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model;

import cn.valbetor.ltts.frw.model.util.ModelFile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/** Base of the stand-in's top models, which know the file they were read from. */
public abstract class AbstractModelFileAware extends AbstractModelObject implements ModelFileAware {

	@XmlTransient
	private ModelFile modelFile;

	public ModelFile getModelFile() {
		return modelFile;
	}

	public void setModelFile(ModelFile modelFile) {
		this.modelFile = modelFile;
	}

	@Override
	public String getFullId() {
		return getId();
	}

	/** The items of lists that are of type, in order. */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> select(Class<T> type, List<?>... lists) {
		List<T> ret = new ArrayList<T>();
		for (List<?> list : lists)
			for (Object o : list)
				if (type.isInstance(o))
					ret.add((T) o);
		return ret;
	}

	/** The model of models whose full id, or else plain id, is id. */
	protected static <T> T find(List<T> models, Object id) {
		for (T m : models)
			if (((AbstractModelObject) m).getFullId().equals(id))
				return m;
		for (T m : models)
			if (((AbstractModelObject) m).getId().equals(id))
				return m;
		return null;
	}
}

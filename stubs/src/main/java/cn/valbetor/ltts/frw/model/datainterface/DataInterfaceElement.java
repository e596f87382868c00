/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.datainterface;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.dm.ElementType;

public abstract class DataInterfaceElement extends AbstractModelObject {

	private String type;

	@ModelRelation(propertyName = "type")
	private ElementType typeObj;

	private String ref;

	private String defaultValue;

	private String fixedValue;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ElementType getTypeObj() {
		return typeObj;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getFixedValue() {
		return fixedValue;
	}

	public void setFixedValue(String fixedValue) {
		this.fixedValue = fixedValue;
	}
}

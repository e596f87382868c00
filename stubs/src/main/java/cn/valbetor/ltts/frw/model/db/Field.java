/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.db;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.dm.ElementEx;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.validate.ValidationManager.Required;

/** A column of a table; type names a simple or restriction type by full id. */
public class Field extends AbstractModelObject implements ElementEx {

	@Required
	private String type;

	@ModelRelation(propertyName = "type")
	private ElementType typeObj;

	private String defaultValue;

	private String relation;

	private Boolean nullable = Boolean.TRUE;

	private Boolean primarykey = Boolean.FALSE;

	private Integer fieldLength;

	private Integer fieldFraction;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ElementType getTypeObj() {
		return typeObj;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public Boolean getNullable() {
		return nullable;
	}

	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}

	public Boolean getPrimarykey() {
		return primarykey;
	}

	public void setPrimarykey(Boolean primarykey) {
		this.primarykey = primarykey;
	}

	public Integer getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}

	public Integer getFieldFraction() {
		return fieldFraction;
	}

	public void setFieldFraction(Integer fieldFraction) {
		this.fieldFraction = fieldFraction;
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.db;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.dm.ElementEx;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.SubEnum;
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

	/** The field's own length, else its type's. */
	public Integer getFieldLength() {
		return fieldLength != null ? fieldLength : typeLength(getTypeObj(), true);
	}

	public void setFieldLength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}

	/** The field's own fraction, else its type's. */
	public Integer getFieldFraction() {
		return fieldFraction != null ? fieldFraction : typeLength(getTypeObj(), false);
	}

	public void setFieldFraction(Integer fieldFraction) {
		this.fieldFraction = fieldFraction;
	}

	/** A restriction type's maxLength (or fractionDigits), else its base's, down the chain; a sub-enum's is its restriction's. */
	private static Integer typeLength(Object type, boolean length) {
		if (type instanceof SubEnum)
			type = ((SubEnum) type).getRestrictionType();
		if (!(type instanceof RestrictionType))
			return null;
		RestrictionType r = (RestrictionType) type;
		Integer ret = length ? r.getMaxLength() : r.getFractionDigits();
		return ret != null ? ret : typeLength(r.getBaseTypeObj(), length);
	}
}

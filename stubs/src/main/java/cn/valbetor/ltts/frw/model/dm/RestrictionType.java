/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.validate.ValidationManager.Required;
import java.util.ArrayList;
import java.util.List;

/** A type restricting its base type by length or enumerations; base names a simple type or another restriction type. */
public class RestrictionType extends AbstractModelObject implements ElementType {

	@Required
	private String base;

	@ModelRelation(propertyName = "base")
	private ElementType baseTypeObj;

	private Integer maxLength;

	private Integer minLength;

	private Integer fractionDigits;

	private List<Enumeration> enumerations = new ArrayList<Enumeration>();

	private List<SubEnum> subenums = new ArrayList<SubEnum>();

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public ElementType getBaseTypeObj() {
		return baseTypeObj;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public Integer getFractionDigits() {
		return fractionDigits;
	}

	public void setFractionDigits(Integer fractionDigits) {
		this.fractionDigits = fractionDigits;
	}

	public List<Enumeration> getEnumerations() {
		return enumerations;
	}

	public void setEnumerations(List<Enumeration> enumerations) {
		this.enumerations = enumerations;
	}

	public List<SubEnum> getSubenums() {
		return subenums;
	}

	public void setSubenums(List<SubEnum> subenums) {
		this.subenums = subenums;
	}

	public String getBaseType() {
		return getBase();
	}

	public void setBaseType(String baseType) {
		setBase(baseType);
	}

	/** The type at the end of the base chain, a simple type where the chain resolves. */
	public ElementType getRootBaseType() {
		ElementType t = getBaseTypeObj();
		return t instanceof RestrictionType ? ((RestrictionType) t).getRootBaseType() : t;
	}
}

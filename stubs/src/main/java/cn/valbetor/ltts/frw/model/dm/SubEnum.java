/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.validate.ValidationManager.Required;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A subset of a restriction type's enumerations, named by id in enums (comma-separated). */
public class SubEnum extends AbstractModelObject implements ElementType {

	private String base;

	@ModelRelation(propertyName = "base")
	private ElementType baseTypeObj;

	@Required
	private String enums;

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public ElementType getBaseTypeObj() {
		return baseTypeObj;
	}

	public String getEnums() {
		return enums;
	}

	public void setEnums(String enums) {
		this.enums = enums;
	}

	/** The restriction type this picks from: the owning one, else base. */
	public Object getRestrictionType() {
		return getOwner() instanceof RestrictionType ? getOwner() : getBaseTypeObj();
	}

	/** The enumerations of getRestrictionType() that enums names, in their order. */
	public List<Enumeration> getEnumerations() {
		Object from = getRestrictionType();
		List<Enumeration> ret = new ArrayList<Enumeration>();
		if (!(from instanceof RestrictionType) || getEnums() == null)
			return ret;
		List<String> ids = Arrays.asList(getEnums().replace(" ", "").split(","));
		for (Enumeration e : ((RestrictionType) from).getEnumerations())
			if (ids.contains(e.getId()))
				ret.add(e);
		return ret;
	}
}

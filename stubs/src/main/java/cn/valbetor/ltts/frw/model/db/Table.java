/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.db;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.validate.ValidationManager.Required;
import java.util.ArrayList;
import java.util.List;

/** A database table; name is the table's name in the database. */
public class Table extends AbstractModelObject implements ElementType {

	@Required
	private String name;

	private Boolean virtual = Boolean.FALSE;

	private List<Field> fields = new ArrayList<Field>();

	private List<DbIndex> index = new ArrayList<DbIndex>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getVirtual() {
		return virtual;
	}

	public void setVirtual(Boolean virtual) {
		this.virtual = virtual;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public List<DbIndex> getIndex() {
		return index;
	}

	public void setIndex(List<DbIndex> index) {
		this.index = index;
	}

	public List<Field> getAllElements() {
		return getFields();
	}

	public List<Field> getTrueFieldWithoutCache() {
		return getFields();
	}
}

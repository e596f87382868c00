/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

import cn.valbetor.ltts.frw.model.AbstractModelFileAware;
import cn.valbetor.ltts.frw.model.ModelFactory;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.internal.DefaultComplexType;
import java.util.ArrayList;
import java.util.List;

/** A schema file: restriction types (with their sub-enums), complex types and tables. */
public class Schema extends AbstractModelFileAware implements ModelFactory {

	private String packageName;

	private List<RestrictionType> restrictionTypes = new ArrayList<RestrictionType>();

	private List<DefaultComplexType> complexTypes = new ArrayList<DefaultComplexType>();

	private List<Table> tables = new ArrayList<Table>();

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public List<RestrictionType> getRestrictionTypes() {
		return restrictionTypes;
	}

	public void setRestrictionTypes(List<RestrictionType> restrictionTypes) {
		this.restrictionTypes = restrictionTypes;
	}

	public List<DefaultComplexType> getComplexTypes() {
		return complexTypes;
	}

	public void setComplexTypes(List<DefaultComplexType> complexTypes) {
		this.complexTypes = complexTypes;
	}

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public <T> List<T> getModels(Class<T> type) {
		List<Object> all = new ArrayList<Object>(getRestrictionTypes());
		for (RestrictionType r : getRestrictionTypes())
			all.addAll(r.getSubenums());
		return select(type, all, getComplexTypes(), getTables());
	}

	public <T> T getModel(Class<T> type, Object id) {
		return find(getModels(type), id);
	}
}

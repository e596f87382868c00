/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.db;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.validate.ValidationManager.Required;

/** An index of a table over fields (comma-separated column names). */
public class DbIndex extends AbstractModelObject {

	@Required
	private String fields;

	private IndexType type = IndexType.index;

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public IndexType getType() {
		return type;
	}

	public void setType(IndexType type) {
		this.type = type;
	}

	public enum IndexType {
		unique, index;

		public String getId() {
			return name();
		}
	}
}

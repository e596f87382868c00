/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model;

import javax.xml.bind.annotation.XmlTransient;

/** Base of the stand-in's model classes: id, long name, description and owner. */
public abstract class AbstractModelObject implements ModelObject, OwnerAware<Object> {

	private String id;
	private String longname;
	private String description;
	@XmlTransient
	private Object owner;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLongname() {
		return longname;
	}

	public void setLongname(String longname) {
		this.longname = longname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	/** The owner's full id (a top model's plain id), a dot, and this id: "acct.amount". */
	public String getFullId() {
		Object o = getOwner();
		if (o instanceof ModelFileAware)
			return ((ModelFileAware) o).getId() + "." + getId();
		if (o instanceof AbstractModelObject)
			return ((AbstractModelObject) o).getFullId() + "." + getId();
		return getId();
	}
}

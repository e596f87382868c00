package cn.valbetor.ant.task.nc.mapping;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One value change: in the schema file filena, the restriction type fieldid has its enumeration
 * value changed to newValue.
 */
public class Item {

	private String filena;
	private String fieldid;
	private String value;
	private String newValue;

	/**
	 * Each property is read from an attribute of the item element with the property's name, such
	 * as filena="...".
	 */
	@XmlAttribute
	public String getFilena() {
		return filena;
	}

	public void setFilena(String filena) {
		this.filena = filena;
	}

	@XmlAttribute
	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	@XmlAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@XmlAttribute
	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
}

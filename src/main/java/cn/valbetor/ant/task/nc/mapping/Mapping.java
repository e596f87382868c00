/*
 * JAXB binds the mapping root element to this class, and each item child element becomes one Item
 * in a list that starts empty and is returned as is.
 */
package cn.valbetor.ant.task.nc.mapping;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The mapping file: the enumeration values to change.
 */
@XmlRootElement(name = "mapping")
public class Mapping {

	private List<Item> items = new ArrayList<Item>();

	@XmlElement(name = "item")
	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}

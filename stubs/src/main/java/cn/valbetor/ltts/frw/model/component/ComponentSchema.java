/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.component;

import cn.valbetor.ltts.frw.model.AbstractModelFileAware;
import cn.valbetor.ltts.frw.model.ModelFactory;
import java.util.ArrayList;
import java.util.List;

public class ComponentSchema extends AbstractModelFileAware implements ModelFactory {

	private List<ComponentService> services = new ArrayList<ComponentService>();

	public List<ComponentService> getServices() {
		return services;
	}

	public void setServices(List<ComponentService> services) {
		this.services = services;
	}

	public <T> List<T> getModels(Class<T> type) {
		return select(type, getServices());
	}

	public <T> T getModel(Class<T> type, Object id) {
		return find(getModels(type), id);
	}
}

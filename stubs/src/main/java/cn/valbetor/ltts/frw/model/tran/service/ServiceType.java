/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.tran.service;

import cn.valbetor.ltts.frw.model.AbstractModelFileAware;
import java.util.ArrayList;
import java.util.List;

public class ServiceType extends AbstractModelFileAware {

	private Kind kind;

	private List<Service> services = new ArrayList<Service>();

	public Kind getKind() {
		return kind;
	}

	public void setKind(Kind kind) {
		this.kind = kind;
	}

	public List<Service> getServices() {
		return services;
	}

	public void setServices(List<Service> services) {
		this.services = services;
	}

	public enum Kind {
		query, maintain;

		public String getLongName() {
			return name();
		}
	}
}

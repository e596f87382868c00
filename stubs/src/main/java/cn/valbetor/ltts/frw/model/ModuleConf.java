/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model;

/** A module's id, provider and version, shown in its documents. */
public class ModuleConf {

	private String id;
	private String provider;
	private String version;

	public static ModuleConf create() {
		return new ModuleConf();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.sql;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import java.util.ArrayList;
import java.util.List;

public class ResultMap extends AbstractModelObject {

	private String clazz;

	private List<Result> results = new ArrayList<Result>();

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public List<Result> getResults() {
		return results;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}
}

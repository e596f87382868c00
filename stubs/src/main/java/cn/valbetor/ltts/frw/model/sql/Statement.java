/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.sql;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import java.util.ArrayList;
import java.util.List;

public abstract class Statement extends AbstractModelObject {

	private Integer timeout;

	private List<Sql> sqls = new ArrayList<Sql>();

	private ParameterMap parameterMap;

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public List<Sql> getSqls() {
		return sqls;
	}

	public void setSqls(List<Sql> sqls) {
		this.sqls = sqls;
	}

	public ParameterMap getParameterMap() {
		return parameterMap;
	}

	public void setParameterMap(ParameterMap parameterMap) {
		this.parameterMap = parameterMap;
	}
}

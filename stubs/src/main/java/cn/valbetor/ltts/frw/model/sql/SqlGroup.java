/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.sql;

import cn.valbetor.ltts.frw.model.AbstractModelFileAware;
import java.util.ArrayList;
import java.util.List;

public class SqlGroup extends AbstractModelFileAware {

	private List<Statement> sqls = new ArrayList<Statement>();

	public List<Statement> getSqls() {
		return sqls;
	}

	public void setSqls(List<Statement> sqls) {
		this.sqls = sqls;
	}
}

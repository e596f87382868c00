/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.sql;

import cn.valbetor.ltts.frw.model.sql.dynamic.DynamicSqlSqlNode;
import java.util.ArrayList;
import java.util.List;

public class DynamicSelect extends Statement {

	private List<DynamicSqlSqlNode> dynamicSqls = new ArrayList<DynamicSqlSqlNode>();

	public List<DynamicSqlSqlNode> getDynamicSqls() {
		return dynamicSqls;
	}

	public void setDynamicSqls(List<DynamicSqlSqlNode> dynamicSqls) {
		this.dynamicSqls = dynamicSqls;
	}
}

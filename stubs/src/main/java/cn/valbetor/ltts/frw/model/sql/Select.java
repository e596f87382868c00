/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.sql;

public class Select extends Statement {

	private Cache cache;

	private Method[] method;

	private ResultMap resultMap;

	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

	public Method[] getMethod() {
		return method;
	}

	public void setMethod(Method[] method) {
		this.method = method;
	}

	public ResultMap getResultMap() {
		return resultMap;
	}

	public void setResultMap(ResultMap resultMap) {
		this.resultMap = resultMap;
	}

	public enum Cache {
		none, session, global;
	}

	public enum Method {
		selectOne, selectAll, selectPage;

		public String getId() {
			return name();
		}
	}
}

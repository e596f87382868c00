/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.sql;

import cn.valbetor.ltts.frw.model.AbstractModelObject;

public class Parameter extends AbstractModelObject {

	private String javaType;

	private String ref;

	private Mode mode = Mode.IN;

	private JdbcType jdbcType;

	public String getJavaType() {
		return javaType;
	}

	public void setJavaType(String javaType) {
		this.javaType = javaType;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public JdbcType getJdbcType() {
		return jdbcType;
	}

	public void setJdbcType(JdbcType jdbcType) {
		this.jdbcType = jdbcType;
	}

	public enum Mode {
		IN, OUT, INOUT;
	}
}

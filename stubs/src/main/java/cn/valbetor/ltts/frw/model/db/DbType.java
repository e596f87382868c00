/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.db;

/** The databases scripts and SQL are written for. */
public enum DbType {
	oracle
}

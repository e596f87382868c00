/*
 * Ant task that takes the source tables from the inherited model loader and hands them, with the
 * task's attribute settings, to TableScriptGenerator to write table scripts to dest. Each setting
 * is printed first. The elapsed time is printed from a finally block, so it appears even when
 * loading or generation throws.
 */
package cn.valbetor.ant.task.db;

import cn.valbetor.ant.task.AbstractTask;
import cn.valbetor.ant.tools.db.TableScriptGenerator;
import cn.valbetor.ltts.frw.model.db.Table;

import java.util.List;

import org.apache.tools.ant.BuildException;

public class TableScriptTask extends AbstractTask{

	private String modules;
	
	private String dest;
	
	private boolean genVir = true;//是否生成虚拟表
	
	private boolean onlyIndex = false;//是否只生成索引
	
	private boolean haselist;//是否生成表字段列表
	private boolean hasedesc;//是否生成表字段类型描述
	/**
	 * Passed to the generator as is; oracle is used when the build file sets no dbtype.
	 */
	private String dbtype = "oracle";//默认为oracle库
	
	public String getModules() {
		return modules;
	}
	public void setModules(String modules) {
		this.modules = modules;
	}
	public String getDest() {
		return dest;
	}
	public void setDest(String dest) {
		this.dest = dest;
	}
	
	public boolean isGenVir() {
		return genVir;
	}
	public void setGenVir(boolean genVir) {
		this.genVir = genVir;
	}
	
	public void setOnlyIndex(boolean onlyIndex) {
		this.onlyIndex = onlyIndex;
	}
	public void setHaselist(boolean haselist) {
		this.haselist = haselist;
	}
	public void setHasedesc(boolean hasedesc) {
		this.hasedesc = hasedesc;
	}
	
	public String getDbtype() {
		return dbtype;
	}
	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}
	@Override
	public void execute() throws BuildException {
		long start = System.currentTimeMillis();
		System.out.println("数据库类型："+"="+dbtype);
		System.out.println("是否生成字段列表："+"="+haselist);
		System.out.println("是否生成字段描述："+"="+hasedesc);
		System.out.println("是否只生成索引："+"="+onlyIndex);
		System.out.println("是否生成虚拟表："+"="+genVir);
		try{
			// The task's own class loader is made the context loader before models are loaded, so
			// code that resolves classes through the context loader sees the task's classpath.
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			List<Table> tables = modelLoader.getSourceTables();
			TableScriptGenerator.generate(tables, dest, genVir, onlyIndex, haselist, hasedesc, dbtype, false);
		}finally{
			long end = System.currentTimeMillis();
			System.out.println("生成建表脚本耗时："+(end - start));
		}

	}
}

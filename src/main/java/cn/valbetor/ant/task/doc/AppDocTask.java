/*
 * Ant task that finds LTTS projects under modules and writes each one's documentation into
 * zdoc/<project name>. It then builds the combined structure over all of zdoc and converts it to
 * HTML and PDF under dest. The collection step reads the project directories written in the first
 * step, so this order is required. Any exception is printed and rethrown wrapped in a
 * RuntimeException.
 */
package cn.valbetor.ant.task.doc;

import cn.valbetor.ant.task.AbstractTask;
import cn.valbetor.ltts.frw.model.generator.docz.DocGenerator.TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.apache.tools.ant.BuildException;

public class AppDocTask extends AbstractTask{


	
	/**
	 * 应用的modules的父模块
	 */
	private String modules;
	
	/**
	 * Documentation kind used for every project; transactions unless the build sets type.
	 */
	private TYPE type = TYPE.tran;
	
	private String zdoc;
	
	private String dest;
	
	public String getModules() {
		return modules;
	}

	public void setModules(String modulespath) {
		this.modules = modulespath;
	}
	
	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public String getZdoc() {
		return zdoc;
	}

	public void setZdoc(String zdoc) {
		this.zdoc = zdoc;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	@Override
	public void execute() throws BuildException {
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		File modulesPath = new File(modules);
		try {
			List<File> lttsModules = new ArrayList<File>();
			DomUtil.getLttsModule(modulesPath, lttsModules);

			for (File project : lttsModules) {
				String prjDir = zdoc+SystemUtils.FILE_SEPARATOR+project.getName();
				AppDocGenerator.generateZDOC(prjDir, project, modelLoader, type);
			}
			//clear attribute
			lttsModules.clear();
			modelLoader.clear();
			DocCollector.generateZDOC(new File(zdoc));
			ZDOCUtil.generateDestDoc(zdoc, dest, DocType.html, DocType.pdf);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}

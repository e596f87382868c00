/*
 * Generates a data mapping file from the models of the inherited model loader, writing to the path
 * set as mapFile.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.task.nc.mapping.MappingGenerator;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * 根据模型生成数据映射文件
 */
public class NCMapTask extends AbstractTask {

	private String mapFile;
	
	@Override
	public void execute() throws BuildException {

		Thread.currentThread().setContextClassLoader(
				NCMapTask.class.getClassLoader());
		MappingGenerator generator = new MappingGenerator(modelLoader);
		System.out.println("数据映射处理开始...");
		// mapFile must be set, because new File(null) throws.
		generator.process(new File(mapFile));
		System.out.println("结束!");
	}

	public String getMapFile() {
		return mapFile;
	}

	public void setMapFile(String mapFile) {
		this.mapFile = mapFile;
	}

}

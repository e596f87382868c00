/*
 * Ant task that generates Java source files from every source model of the shared model loader
 * into destDir. Each model is passed to ModelJavaGenerator, and each non-empty class it returns is
 * written as UTF-8 to a path built from its package. With failonerror false, a failing model is
 * logged and skipped; otherwise the first failure stops the run.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.generator.ModelJavaGenerator;
import cn.valbetor.ltts.frw.model.generator.ModelJavaGenerator.JavaClassModel;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;

public class LttsGenJavaTask extends AbstractTask {

	protected File destDir;

	public void setDestDir(File destDir) {
		this.destDir = destDir;
	}

	@Override
	public void execute() throws BuildException {
		long start = System.currentTimeMillis();
		try {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			System.out.println("目标目录："+destDir);
			genJava();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			long end = System.currentTimeMillis();
			System.out.println(" 共耗时："+(end-start));
		}
	}

	/**
	 * count holds models that produced at least one class, not files written, and it is printed in
	 * finally even when the run is aborted.
	 */
	public void genJava() {
		long start = System.currentTimeMillis();
		int count = 0;
		try {
			for (Iterator<ModelFileAware> modelIterator = modelLoader.getSourceModels().iterator(); modelIterator.hasNext();) {
				ModelFileAware model = modelIterator.next();
				try {
					if (this.genJava(model)) {
						count++;
					}
				} catch (Exception e) {
					System.out.println("生成类失败："+model.getModelFile().getFullPath());
					e.printStackTrace();
					if(failonerror){
						throw new RuntimeException(e);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {

			long end = System.currentTimeMillis();
			System.out.println("生成类耗时：" + (end - start) + "  处理：" + count + "  个文件");

		}
	}

	/**
	 * Returns false when the generator yields no classes, so such models are not counted.
	 */
	private boolean genJava(ModelFileAware model) throws Exception {

		List<JavaClassModel> jcms = ModelJavaGenerator.generate(model);
		if (jcms == null || jcms.size() == 0)
			return false;
		for (JavaClassModel jcm : jcms) {
			generateJava(jcm);
		}
		return true;
	}

	private void generateJava(JavaClassModel jcm) throws IOException {

		if (jcm == null)
			return;
		// Blank content is skipped, so no empty file is created.
		if (jcm.getJavaContent() == null
				|| jcm.getJavaContent().trim().length() == 0)
			return;
		File javaFile = getFile(jcm);
		FileUtils.write(javaFile, jcm.getJavaContent(), "UTF-8");
	}

	private File getFile(JavaClassModel javaModel) throws IOException {
		File file = null;
		String packagePath = javaModel.getPackage();
		if (packagePath == null || packagePath.trim().length() == 0) {
			file = destDir;
		} else {
			// Example: package a.b.c maps to destDir/a/b/c, while a package without a dot is used
			// as a single directory name.
			if (packagePath.indexOf(".") > 0)
				packagePath = packagePath.replace(".", "/");
			file = new File(destDir, packagePath);
			file.mkdirs();
		}
		File javaFile = new File(file, javaModel.getClassName() + ".java");
		// An existing file is kept here and then overwritten by the write in generateJava.
		if (!javaFile.exists())
			javaFile.createNewFile();
		return javaFile;
	}
}

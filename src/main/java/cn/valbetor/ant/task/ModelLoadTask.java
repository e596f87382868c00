/*
 * Builds an AntModelLoader from two groups of nested filesets, the model files and the reference
 * files, when the task runs. Each group is flattened into a deduplicated set of files. The
 * resulting loader is kept for getModelLoader, which returns null until execute has run.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.model.AntModelLoader;
import cn.valbetor.ant.model.AntUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class ModelLoadTask extends Task {

	protected Vector<FileSet> filesets = new Vector<FileSet>();
	protected Vector<FileSet> refsets = new Vector<FileSet>();

	private AntModelLoader loader;

	public void addFilesets(FileSet fileset) {
		filesets.add(fileset);
	}

	public void addRefsets(FileSet fileset) {
		refsets.add(fileset);
	}

	private Set<File> getFiles() {
		Set<File> ret = new HashSet<File>();
		for (FileSet fileSet : filesets) {
			ret.addAll(AntUtil.getIncludedFiles(fileSet, getProject()));
		}
		return ret;
	}

	private Set<File> getRefFiles() {
		Set<File> ret = new HashSet<File>();
		for (FileSet fileSet : refsets) {
			ret.addAll(AntUtil.getIncludedFiles(fileSet, getProject()));
		}
		return ret;
	}

	public AntModelLoader getModelLoader() {
		return loader;
	}

	@Override
	public void execute() throws BuildException {

		// Switching the context class loader first lets the loader's work see this task's class
		// path.
		Thread.currentThread().setContextClassLoader(
				this.getClass().getClassLoader());
		long start = System.currentTimeMillis();
		Set<File> files = getFiles();
		Set<File> refFiles = getRefFiles();
		// Each run replaces any previously built loader.
		this.loader = new AntModelLoader(files, refFiles);
		long end = System.currentTimeMillis();
		System.out.println(" 共耗时：" + (end - start));
	}

}

/*
 * Ant task that runs DiffMain over a source directory and writes into a destination directory,
 * creating it if needed. The type chooses between producing the diff list, the default, and
 * building the package, and here only the log messages differ between them. ignores and excludes
 * are semicolon-separated lists split into arrays, or passed as null when unset.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.tools.diff.DiffMain;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LttsDiffTask extends Task {

	protected File srcdir;
	protected File destdir;
	protected String name;
	protected DiffMain.TYPE type = DiffMain.TYPE.gen_diff_list_files;
	protected String ignores;
	protected String excludes;
	
	public void setType(DiffMain.TYPE type) {
		this.type = type;
	}

	public void setIgnores(String ignores) {
		this.ignores = ignores;
	}

	public void setExcludes(String excludes) {
		this.excludes = excludes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDestdir(File destdir) {
		this.destdir = destdir;
	}

	public void setSrcdir(File srcdir) {
		this.srcdir = srcdir;
	}

	@Override
	public void execute() throws BuildException {
		try {
			Thread.currentThread().setContextClassLoader(LttsDiffTask.class.getClassLoader());
			// A missing source directory fails the task before any directory is created.
			if (!srcdir.exists()) {
				throw new RuntimeException("目录不存在："+srcdir.getAbsolutePath());
			}
			
			destdir.mkdirs();
			
			if(type==DiffMain.TYPE.gen_diff_list_files){
				System.out.println("增量分析开始...");
			}else{
				System.out.println("增量打包开始...");
			}
			
			System.out.println("分析目录："+srcdir);
			System.out.println("目标目录："+destdir);
			System.out.println("差异分析中请稍等......");
			// Example: ignores "a;b" becomes ["a","b"], while an unset attribute stays null rather
			// than becoming an empty array.
			DiffMain diff = new DiffMain(this.destdir, this.srcdir, name,type,ignores==null?null:this.ignores.split(";"),excludes==null?null:this.excludes.split(";"));
			diff.generate();
			
			if (type == DiffMain.TYPE.gen_diff_list_files) {
				System.out.println("增量分析结束！");
			} else {
				System.out.println("增量打包结束！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public static void main(String[] args) {
		System.out.println("".split(";").length);
	}

}

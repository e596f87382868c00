/*
 * Asks for a yes/no confirmation given as the rollback attribute, then passes a jar from the
 * backup directory and the application directory to RollBackMain. The answer is trimmed,
 * lower-cased and matched as a whole word. An invalid answer or a missing file name prints a
 * message and returns without failing the build, no or n returns silently, and only yes or y runs
 * the rollback.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.tools.deploy.RollBackMain;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class RollBackTask extends Task {

	/**
	 * Each word sits between commas, so only a whole word matches, for instance ",y," inside
	 * ",yes,y,".
	 */
	private static final String input=",yes,y,no,n,";
	private static final String confirm=",yes,y,";
	private static final String cancel=",no,n,";
	protected String fileName;
	protected File appdir;
	protected String rollback;
	protected String backupdir;

	public String getBackupdir() {
		return backupdir;
	}

	public void setBackupdir(String backupdir) {
		this.backupdir = backupdir;
	}

	public void execute() throws BuildException {
		Thread.currentThread().setContextClassLoader(
				RollBackTask.class.getClassLoader());
		String command=rollback.trim().toLowerCase();
		// The command is matched as a whole word, so an input such as "es" or "ye" fails here.
		if (command.length()==0 || input.indexOf(","+command+",")==-1) {
			System.out.println("操作失败！输入的口令应该为 yes/y no/n");
			return;
		}		
		// A cancel answer returns before the file name is checked, so no is accepted even when no
		// file name is given.
		if (cancel.indexOf(","+command+",")!=-1) {
			return;
		}
		if((fileName==null)||(fileName.trim().length()==0)){
			System.out.println("需要回滚的jar包不能为空！-Dfilename=");
			return;
		}
		if (confirm.indexOf(","+command+",")!=-1) {			
			try {			
				System.out.println("回滚原始包："+fileName+" 开始...");
				// With backupdir unset, new File(null, fileName) resolves fileName alone against
				// the working directory.
				File jar=new File(backupdir,fileName);		
				RollBackMain.run(jar,appdir);
				System.out.println("回滚结束！");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}	

	public File getAppdir() {
		return appdir;
	}

	public void setAppdir(File appdir) {
		this.appdir = appdir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFilename(String fileName) {
		this.fileName = fileName;
	}

	public String getRollback() {
		return rollback;
	}

	public void setRollback(String rollback) {
		this.rollback = rollback;
	}

}

/*
 * Ant task that checks a change log file against a diff list file. Nested changelog file sets must
 * resolve to exactly one file, and the diffFile attribute must name an existing file. ChangeCheck
 * then compares the two under the includes and excludes filters. A mismatch fails the build, and a
 * match deletes the diff file. The count checks run before the existence checks, so any failure
 * stops the task before a comparison is made.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.model.AntUtil;
import cn.valbetor.ant.tools.diff.ChangeCheck;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class ChangeCheckTask extends Task {
	private List<FileSet> changeLog = Lists.newArrayList();
	
	private String includes;
	private String excludes;
	
	public String getExcludes() {
		return excludes;
	}

	public void setExcludes(String excludes) {
		this.excludes = excludes;
	}

	public void addChangelog(FileSet set) {
		changeLog.add(set);
	}
	
	public String getIncludes() {
		return includes;
	}


	public void setIncludes(String includes) {
		this.includes = includes;
	}


	public String getDiffFile() {
		return diffFile;
	}


	public void setDiffFile(String diffFile) {
		this.diffFile = diffFile;
	}

	private String diffFile;
	
	/**
	 * Merges the files selected by every nested file set into one set, so a file picked by two
	 * sets counts once.
	 */
	private Set<File> getChanglog() {
		Set<File> set = new HashSet<File>();
		for (FileSet fileSet : changeLog) {
			set.addAll(AntUtil.getIncludedFiles(fileSet, getProject()));
		}
		return set;
	}

	@Override
	public void execute() throws BuildException {
		Thread.currentThread().setContextClassLoader(
				ChangeCheckTask.class.getClassLoader());
		
		System.out.println("======差异清单变更内容与增量包变更内容一致性检查开始======");
		
		
		Set<File> set = getChanglog();
		// Two or more distinct files are an error, and each is printed first; zero files is also
		// an error, which leaves exactly one file past these checks.
		if (set.size()>1) {
			System.out.println("changelog.txt文件存在多个！");
			for (File file : set) {
				System.out.println(file.getAbsolutePath());
			}
			throw new BuildException("changelog.txt文件存在多个！");
		}
		if (set.size()==0) {
			System.out.println("changlog.txt文件不存在！");
			throw new BuildException("changlog.txt文件不存在！");
		}
		// A set has no index, so its single element is taken through an array.
		File changeLogFile = set.toArray(new File[0])[0];
		if (!changeLogFile.exists()) {
			System.out.println("changelog文件不存在！"+changeLogFile.getAbsolutePath());
			throw new BuildException("changelog文件不存在！"+changeLogFile.getAbsolutePath());
		}
		
		// diffFile has no default, so it has to be set; a null path makes the File constructor
		// throw.
		File difffile = new File(diffFile);
		if (!difffile.exists()) {
			System.out.println("增量包差异文件不存在！"+difffile.getAbsolutePath());
			throw new BuildException("增量包差异文件不存在！"+difffile.getAbsolutePath());
		}
		
		try {
			ChangeCheck chenck = new ChangeCheck(changeLogFile, difffile,includes,excludes);
			System.out.println("includes=:"+includes);
			System.out.println("excludes=:"+excludes);
			if (!chenck.match()) {
				System.out.println("======失败：changelog 和 增量包清单文件 的变更内容不一致！=====");
				throw new BuildException("======失败：差异清单 和 增量包清单文件 的变更内容不一致！=====");
			}
			// The diff file is deleted only after a successful match, so a failed check leaves it
			// in place.
			difffile.delete();
			System.out.println("======成功：changelog 和 增量包清单文件 的变更内容一致！=======");
			System.out.println("检查结束!");
		}catch (IOException e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
		
	}
	
	public static void main(String[] args) throws IOException {
		ChangeCheck chenck = new ChangeCheck(new File("D:/5.txt"),
				new File("d:/4.txt"),".xml,.java","pom.xml");
		System.out.println(chenck.match());
	}
}

/*
 * Produces incremental-release files for an SVN working copy in one of two modes.
 * gen_diff_list_files asks SVN for local status, sorts the changes into modified, added and
 * deleted paths relative to svnFolder, and has DiffUtil write <name>-diff.txt. gen_diff_pkg has
 * DiffUtil build <name>-diff.jar from that text file, so the list mode must run first, as main
 * shows. The constructor requires both folders to be existing directories.
 */
package cn.valbetor.ant.tools.diff;

import cn.valbetor.ant.model.AntUtil;
import cn.valbetor.ant.model.SVNStatusResultCollector;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusClient;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * 生产差异的主类
 *
 */
public class DiffMain {
	public static final String FILE_SEPARATOR=System.getProperty("file.separator");
	public static final String line_separator=System.getProperty("line.separator");
	public static final String diff_list_suffix="-diff.txt";
	public static final String diff_jar_suffix="-diff.jar";
	private File targetFolder;
	private File svnFolder;
	private String name;
	private TYPE type;
	/**
	 * Ant patterns relative to svnFolder whose matches are left out of the status scan; excludes
	 * are passed on to DiffUtil unchanged.
	 */
	private List<String> ignores=new ArrayList<String>();
	private List<String> excludes=new ArrayList<String>();
	public static enum TYPE{
		gen_diff_list_files,gen_diff_pkg
	}

	public DiffMain(File targetFolder, File svnFolder, String name, TYPE type, String[] ignores,String[] excludes) {
		this.name = name;
		this.type = type;
		if(ignores!=null) this.ignores.addAll(Arrays.asList(ignores));
		if(excludes!=null) this.excludes.addAll(Arrays.asList(excludes));
		// Each folder check throws a RuntimeException when the folder is missing or is a file,
		// before any folder field is set.
		if (targetFolder != null && targetFolder.exists()) {
			if (targetFolder.isFile()) {
				throw new RuntimeException(targetFolder.getAbsolutePath() + "目标目录必须是目录！");
			}

		} else {
			throw new RuntimeException(targetFolder.getAbsolutePath() + " 目标目录不存在！");
		}

		if (svnFolder != null && svnFolder.exists()) {
			if (svnFolder.isFile()) {
				throw new RuntimeException(svnFolder.getAbsolutePath() + "要处理的SVN目录必须是目录！");
			}
		} else {
			throw new RuntimeException(svnFolder.getAbsolutePath() + " 要处理的SVN目录不存在！");
		}

		this.targetFolder = targetFolder;
		this.svnFolder = svnFolder;
	}

	

	public void generate() throws Exception {
		switch (type) {
		case gen_diff_list_files:
			initWithSVN();
			// initWithSVN fills modifys, adds and deletes for DiffUtil; the lists are never
			// cleared, so calling generate twice in this mode appends the same paths again.
			new DiffUtil(svnFolder,modifys,adds,deletes,excludes).createDiffTxt(getDiffTxt());
			break;
		case gen_diff_pkg:
			// Needs the diff list from an earlier list-mode run with the same targetFolder and
			// name.
			new DiffUtil(svnFolder, getDiffTxt()).createDiffJar(getDiffJar());
			break;
		default:
			System.out.println("没有支持的类型");
			break;
		}
	}



	private File getDiffTxt() {
		return new File(targetFolder, name + diff_list_suffix);
	}

	private File getDiffJar() {
		File diffJar = new File(targetFolder, name + diff_jar_suffix);
		return diffJar;
	}

	private SVNStatusResultCollector getSVNDiff() throws SVNException {
		SVNClientManager svnManager = SVNClientManager.newInstance();

		Project prj = new Project();
		FileSet fileSet = new FileSet();
		fileSet.setProject(prj);
		fileSet.setDir(svnFolder);
		// Ignore patterns are resolved against svnFolder into concrete files and directories,
		// which the collector then leaves out; with no patterns nothing is left out.
		fileSet.appendIncludes(ignores.toArray(new String[0]));
		Set<File> ignoreFiles = ignores.isEmpty() ? new HashSet<File>() : AntUtil.getIncludedFiles(fileSet, prj);
		Set<File> ignoreDirs = ignores.isEmpty() ? new HashSet<File>() : AntUtil.getIncludedDirs(fileSet, prj);

		SVNStatusResultCollector collector = new SVNStatusResultCollector(ignoreFiles, ignoreDirs);
		SVNStatusClient statusClient = svnManager.getStatusClient();

		statusClient.setIgnoreExternals(true);//显式设置忽略外接目录
		Collection<String> changeLists = Lists.newArrayList();
		try {
			// Local status against BASE over the whole tree, without contacting the repository and
			// without ignored items; externals are skipped by the setting above.
			statusClient.doStatus(svnFolder, SVNRevision.BASE, SVNDepth.INFINITY, false, true, false, true, collector, changeLists);
		} finally {
			svnManager.dispose();
		}
		if (collector.size() == 0) {
			System.out.println("没有任何变化");
		}
		return collector;
	}
	private String getRelativePath(File diffFile){
		String absolutePath = diffFile.getAbsolutePath();
		// Cuts svnFolder's path off the front, so with svnFolder /w the file /w/src/A.java gives
		// src/A.java after the slash handling below; this relies on the file lying under
		// svnFolder.
		String relativePath=absolutePath.substring(svnFolder.getAbsolutePath().length());//获取相对路径
		relativePath=relativePath.replace("\\", "/");
		if(relativePath.startsWith("/"))
			relativePath=relativePath.substring(1);
		return relativePath;
	}
	
		
	/**
	 * Filled by initWithSVN and consumed by generate in list mode.
	 */
	List<String> modifys=new ArrayList<String>();
	List<String> adds=new ArrayList<String>();
	List<String> deletes=new ArrayList<String>();
	private void initWithSVN() throws Exception {

		SVNStatusResultCollector collector = getSVNDiff();
		for (int i = 0; i < collector.size(); i++) {
			SVNStatus status = collector.get(i);
			SVNStatusType statusType = status.getNodeStatus();
			File diffFile = status.getFile();
			String relativePath=getRelativePath(diffFile);
			// Modified directories are not listed, only modified files.
			if (statusType == SVNStatusType.STATUS_MODIFIED) {
				if (!diffFile.isDirectory()) {
					modifys.add(relativePath);
				}
			} else if (statusType == SVNStatusType.STATUS_MISSING || statusType== SVNStatusType.STATUS_DELETED) {
					deletes.add(relativePath);
			}else {
				if (diffFile.isDirectory()){
					adds.add(relativePath+"/**");
				}else{
					adds.add(relativePath);
				}
			}
		}
	}
	
	/**
	 * Runs both modes in sequence on one working copy, ignoring target folders in the list step.
	 */
	public static void main(String[] args) {
		try{
			File produceFile=new File("F:\\yt\\分支开发模拟\\dev");

			File targetFolder=new File(produceFile,"target/diff");
			targetFolder.mkdirs();
			System.out.println("增量打包开始...");
			System.out.println("分析目录："+produceFile);
			System.out.println("目标目录："+targetFolder);
			System.out.println("差异分析中请稍等......");
			TYPE type=TYPE.gen_diff_list_files;
			DiffMain diff=new DiffMain(targetFolder, produceFile, "lttsv6", type, new String[]{"**/target/**"},null);
			diff.generate();
			type=TYPE.gen_diff_pkg;
			diff=new DiffMain(targetFolder, produceFile, "lttsv6", type, null,null);
			diff.generate();
			System.out.println("增量打包结束！");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}

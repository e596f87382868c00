/*
 * Reverts an SVN working copy and then deletes everything SVN reports as unversioned; with the
 * flag set, it only does the deletion. run first checks that the folder exists, then calls
 * doRevert when needed, then removes each path from getUnversionedFiles. Each SVN step creates its
 * own client manager and disposes of it. Errors are printed and rethrown unchecked.
 */
package cn.valbetor.ant.tools.revert;

import cn.valbetor.ant.model.SVNStatusResultCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;

public class RevertMain {
	
	private File svnDir;
	private boolean onlyUnversioned;


	public RevertMain(File svnDir, boolean onlyUnversioned) {
		this.svnDir = svnDir;
		this.onlyUnversioned = onlyUnversioned;
	}


	public static void main(String[] args) {
		// The first argument is the working copy; the third is the flag, which Boolean parses as
		// true only for "true" in any letter case.
		File srcdir = new File(args[0]);
		new File(args[1]);
		Boolean onlyUnversioned = new Boolean(args[2]);
		new RevertMain(srcdir,onlyUnversioned).run();
	}
	
	/**
	 * SVN还原.
	 * @throws Exception
	 */
	public void doRevert() throws Exception{
		// The manager is disposed in finally, so it is released even when the revert throws.
		SVNClientManager svnManager = SVNClientManager.newInstance();
		try {
			svnManager.getWCClient().doRevert(svnDir, true);
		} finally {
			svnManager.dispose();
		}
	}
	
	/**
	 * 获得没有被SVN管理的文件列表.
	 * @return
	 * @throws Exception
	 */
	public List<String> getUnversionedFiles() throws Exception{
		List<String> files = new ArrayList<String>();
		SVNClientManager svnManager = SVNClientManager.newInstance();
		
		SVNStatusResultCollector collector = new SVNStatusResultCollector(null, null);
		try {
			// The status walk covers the whole tree and passes every entry to the collector; the
			// loop below keeps only entries whose node status is unversioned, as absolute paths.
			svnManager.getStatusClient().doStatus(svnDir, SVNRevision.BASE, SVNDepth.INFINITY, false,
			        true, false, true, collector, null);
		} finally {
			svnManager.dispose();
		}
		
		if(collector != null && collector.size() > 0){
            for(int i = 0;i < collector.size();i++){
            	 SVNStatus status = collector.get(i);
                 SVNStatusType statusType = status.getNodeStatus();
                 File file = status.getFile();
                 if(statusType == SVNStatusType.STATUS_UNVERSIONED){
                 	files.add(file.getAbsolutePath());
                 }
            }
        }
		return files;
	}
	
	public void run(){
		try {
			System.out.println("开始还原:"+svnDir.getAbsolutePath());
			if (!svnDir.exists()) throw new RuntimeException("目录不存在:"+svnDir.getAbsolutePath());
			
			if (!onlyUnversioned){
				System.out.println("SVN还原中...");
				doRevert();
				System.out.println("SVN还原成功！");
			}
			
			System.out.println("删除不受SVN管理的文件...");
			List<String> files = getUnversionedFiles();
			
			for (String path:files){
				File f = new File(path);
				// Paths already gone are skipped; directories are removed together with their
				// contents, and files by delete, whose result is printed.
				if (!f.exists()) continue;
				if (f.isDirectory()){
					System.out.println("删除目录："+f.getAbsolutePath());
					FileUtils.deleteDirectory(f);
				}else{
					System.out.println("删除文件："+f.getAbsolutePath()+"  "+f.delete());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}

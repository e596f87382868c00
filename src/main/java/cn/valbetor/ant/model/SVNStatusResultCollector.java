/*
 * Collects entries from an SVN status walk into this list itself, keeping only changed entries
 * that are not excluded.
 */
package cn.valbetor.ant.model;

import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;

public class SVNStatusResultCollector extends ArrayList<SVNStatus> implements ISVNStatusHandler {

    private static final long serialVersionUID = 1L;
    
    Set<File> ignoreFiles=Sets.newHashSet();
    Set<File> ignoreDirs=Sets.newHashSet();
    
    /**
     * The given sets are copied, so later changes to them do not affect filtering; null means
     * nothing is ignored.
     */
    public SVNStatusResultCollector(Set<File> ignoreFiles,Set<File> ignoreDirs) {
        if(ignoreFiles!=null){
            this.ignoreFiles.addAll(ignoreFiles);
        }
        if(ignoreDirs!=null){
            this.ignoreDirs.addAll(ignoreDirs);
        }
    }

    public void handleStatus(SVNStatus svnstatus) throws SVNException {
        
        SVNStatusType status=svnstatus.getNodeStatus();
        if (status == SVNStatusType.STATUS_NORMAL) {
            // 跳过
            return;
        }
        
        if (status == SVNStatusType.CONFLICTED) {
            // 跳过
            return;
        }
        if (status == SVNStatusType.CONFLICTED_UNRESOLVED) {
            // 跳过
            return;
        }
        
        if (status == SVNStatusType.STATUS_IGNORED) {
            return;
        }
        
        // Matching uses File equality on the exact path, so a file inside an ignored directory is
        // skipped only if that file is listed itself.
        if(ignoreDirs.contains(svnstatus.getFile())){
            return;
        }
        if(ignoreFiles.contains(svnstatus.getFile())){
            return;
        }
        
        // Only these five node statuses are kept; any other status, such as replaced or
        // obstructed, is dropped silently.
        if (status == SVNStatusType.STATUS_MODIFIED
                || status == SVNStatusType.STATUS_ADDED
              || status == SVNStatusType.STATUS_UNVERSIONED
              || status == SVNStatusType.STATUS_MISSING
              || status == SVNStatusType.STATUS_DELETED
                ) {
            add(svnstatus);
        } 
    }

}

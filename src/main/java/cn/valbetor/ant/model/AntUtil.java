/*
 * Turns an Ant FileSet into absolute File objects. Each method asks the set's DirectoryScanner,
 * built with the given Project, for the matched relative paths and resolves each one against the
 * set's base directory. The results go into a HashSet, so no order is kept.
 */
package cn.valbetor.ant.model;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

public class AntUtil {

    /**
     * Only files are returned. For example, base directory /w with the match a/b.txt gives
     * /w/a/b.txt.
     */
    public static Set<File> getIncludedFiles(FileSet fileSet,Project p) {
        Set<File> ret=new HashSet<File>();
        File dir=fileSet.getDir(p);
        DirectoryScanner directoryScanner=fileSet.getDirectoryScanner(p);
        String[] includedFiles=directoryScanner.getIncludedFiles();
        for(String includedFile:includedFiles){
            ret.add(new File(dir,includedFile));
        }
        return ret;
    }
    
    public static Set<File> getIncludedDirs(FileSet fileSet,Project p) {
        Set<File> ret=new HashSet<File>();
        File dir=fileSet.getDir(p);
        DirectoryScanner directoryScanner=fileSet.getDirectoryScanner(p);
        String[] includedDirs=directoryScanner.getIncludedDirectories();
        for(String includedDir:includedDirs){
            ret.add(new File(dir,includedDir));
        }
        return ret;
    }
    public static void main(String[] args) {
        File produceFile=new File("F:\\yt\\分支开发模拟\\dev");
        Project prj=new Project();
        FileSet fileSet=new FileSet();
        fileSet.setProject(prj);
        fileSet.setDir(produceFile);
        fileSet.appendIncludes(new String[]{"target/**"});
        for(File f:getIncludedDirs(fileSet,prj)){
            System.out.println(f);
        }
    }
}

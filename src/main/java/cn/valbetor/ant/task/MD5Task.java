/*
 * Writes an MD5 list for the files matched by the nested filesets, one line per file in the
 * relative-path=digest form that MD5CheckTask reads back as its reference. A file matched by
 * several filesets is listed once, and the line order follows HashSet iteration rather than any
 * sort. Any failure is rethrown as an unchecked exception.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.model.AntUtil;
import cn.valbetor.ant.model.MD5Util;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class MD5Task extends Task {
	
    protected Vector<FileSet> filesets = new Vector<FileSet>();
    protected String basedir;
    protected File destFile;
	public void setDestFile(File destFile) {
		this.destFile = destFile;
	}
	public void setBasedir(String basedir) {
		this.basedir = basedir;
	}
    public void addFilesets(FileSet fileset) {
        filesets.add(fileset);
    }
    private Set<File> getFiles() {
        Set<File> ret = new HashSet<File>();
        for (FileSet fileSet : filesets) {
            ret.addAll(AntUtil.getIncludedFiles(fileSet, getProject()));
        }
        return ret;
    }


    private String getRelativePath(File f) {
        String path = f.getAbsolutePath();
        path = path.replace("\\", "/");
        // Only a leading basedir is removed; basedir must be non-null.
        path = StringUtils.removeStart(path, basedir.replace("\\", "/"));
        // Stripping the slash left after the base turns /home/u/app/lib/x.jar with basedir
        // /home/u/app into lib/x.jar.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * md5 返回不是完整的文件路径
     * 
     * @param files
     */
    protected List<String> md5(Collection<File> files) throws Exception {
        List<String> lines = Lists.newArrayList();
        for (File file : files) {
            String path = getRelativePath(file);
            // Path and digest are joined with =, the separator that MD5CheckTask splits on.
            lines.add(path + "=" + MD5Util.getFileMD5String(file));
        }
        return lines;
    }

    @Override
    public void execute() throws BuildException {
        try {
            System.out.println("当前目录：" + basedir);
            List<String> lines = md5(getFiles());
            System.out.println("文件总数：" + lines.size());
            // The destination is written as UTF-8 and replaced if it already exists.
            FileUtils.writeLines(destFile,
                    "UTF-8", lines);
            System.out.println("md5文件：" + destFile.getAbsolutePath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

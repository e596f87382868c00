/*
 * Checks that the files matched by the nested filesets still have the digests recorded in a
 * reference list file. Each current file becomes a line of relative path, equals sign and MD5
 * digest, and the two line lists are compared as sets. On a mismatch both lists become
 * path-to-digest maps, and each added, changed and removed path is printed and counted. The
 * current list is then written next to the reference file with a .mine suffix, and the task fails.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.model.AntUtil;
import cn.valbetor.ant.model.MD5Util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class MD5CheckTask extends Task {
	
    protected Vector<FileSet> filesets = new Vector<FileSet>();
    protected String basedir;
    protected File md5File;
	public void setMd5File(File md5File) {
		this.md5File = md5File;
	}
	public void setBasedir(String basedir) {
		this.basedir = basedir;
	}
    public void addFilesets(FileSet fileset) {
        filesets.add(fileset);
    }
    /**
     * A HashSet drops files matched by more than one fileset, but its iteration order is
     * unspecified, which is why the comparison works on sets.
     */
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
        // Strips the leading base directory, after both sides use forward slashes; basedir must
        // be set or this throws.
        path = StringUtils.removeStart(path, basedir.replace("\\", "/"));
        // Removing the base leaves a leading slash to strip: basedir C:\work\app and file
        // C:\work\app\src\a.xml give src/a.xml, while a file outside basedir keeps its full path.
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
            lines.add(path + "=" + MD5Util.getFileMD5String(file));
        }
        return lines;
    }

    boolean eq(List<String> online_md5, List<String> dev_md5) {
        // Order and repeated lines are ignored, and two empty lists compare equal.
        Set<String> online_md5_set = Sets.newHashSet(online_md5);
        Set<String> dev_md5_set = Sets.newHashSet(dev_md5);
        return dev_md5_set.equals(online_md5_set);
    }

    private Map<String, String> getMd5(List<String> md5s) {
        Map<String, String> ret = Maps.newHashMap();
        for (String md5 : md5s) {
            // A path that appears on more than one line keeps the digest from its last line.
            ret.put(md5.split("=")[0], md5.split("=")[1]);
        }
        return ret;
    }

    @Override
    public void execute() throws BuildException {
        try {
        	if (md5File == null) {
				throw new RuntimeException(" MD5文件没有指定！");
			}
			else if (!md5File.exists()) {
				throw new RuntimeException(
						md5File.getAbsolutePath() + " MD5文件不存在！");
			}
            System.out.println("当前目录：" + basedir);
            List<String> online_md5 = md5(getFiles());
            List<String> dev_md5 = FileUtils.readLines(md5File, "UTF-8");
            if (!eq(online_md5, dev_md5)) {
                System.out.println("开发与生产不一致！（主干）");
                Map<String, String> online_md5_map = getMd5(online_md5);
                Map<String, String> dev_md5_map = getMd5(dev_md5);
                System.out.println("开发相对于生产(主干)");
                int diffCount = 0;
                // Paths found only in the reference file count as added, and shared paths with
                // different digests count as changed. For example, reference {a=1,b=2} against
                // current {b=3,c=4} reports a added, b changed and c removed: three differences.
                for (String key : dev_md5_map.keySet()) {
                    if (!online_md5_map.containsKey(key)) {
                        System.out.println("增:" + key);
                        diffCount++;
                        continue;
                    }
                    String file_dev_md5 = dev_md5_map.get(key);
                    String file_online_md5 = online_md5_map.get(key);
                    if (!file_dev_md5.equals(file_online_md5)) {
                        System.out.println("改:" + key);
                        diffCount++;
                    }
                    // Each reference path is removed from the current map once handled, so what
                    // remains afterwards is exactly the paths missing from the reference file.
                    online_md5_map.remove(key);
                }
                for (String delKey : online_md5_map.keySet()) {
                    System.out.println("删:" + delKey);
                    diffCount++;
                }
                System.out.println("文件总数：" + online_md5.size());
                System.out.println("共：" + diffCount + "个文件的不同！");
                // The current list is written as <name>.mine beside the reference file, which
                // leaves both lists on disk; an earlier .mine file is overwritten.
                File	online_md5_file=new File(md5File.getParentFile(), md5File.getName()+".mine");
                FileUtils.writeLines(online_md5_file,
                        "UTF-8", online_md5);
                System.out.println("开发md5：" + md5File.getAbsolutePath());
                System.out.println("生产md5：" + online_md5_file.getAbsolutePath());
                throw new RuntimeException("生产主干与开发主干不一致");
            }
            System.out.println("开发与生产一致！（主干）");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}

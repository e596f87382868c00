/*
 * Runs RevertMain as an Ant task on the configured source directory, passing the onlyUnversioned
 * flag.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.tools.revert.RevertMain;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class RevertTask extends Task {

    protected File srcdir;

    protected File ignoredir;

    /**
     * Defaults to false when the attribute is not given.
     */
    protected boolean onlyUnversioned = false;

    public void setOnlyUnversioned(boolean onlyUnversioned) {
        this.onlyUnversioned = onlyUnversioned;
    }

    public void setIgnoredir(File ignoredir) {
        this.ignoredir = ignoredir;
    }

    public void setSrcdir(File srcdir) {
        this.srcdir = srcdir;
    }

    public void execute() throws BuildException {

        try {
            Thread.currentThread().setContextClassLoader(
                    LttsGenJavaTask.class.getClassLoader());
            new RevertMain(srcdir, onlyUnversioned).run();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}

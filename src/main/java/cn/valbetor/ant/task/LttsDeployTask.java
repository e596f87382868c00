/*
 * Ant task that passes a diff directory and a destination directory to DeployMain.run after
 * switching the thread's context class loader; any exception is printed and rethrown as a
 * RuntimeException.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.tools.deploy.DeployMain;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LttsDeployTask extends Task {

    protected File diffdir;
    protected File destdir;
    
    public void setDiffdir(File diffdir) {
        this.diffdir = diffdir;
    }

    public void setDestdir(File destdir) {
        this.destdir = destdir;
    }

    @Override
    public void execute() throws BuildException {
        try {
            Thread.currentThread().setContextClassLoader(LttsGenJavaTask.class.getClassLoader());
            DeployMain.run(this.diffdir, this.destdir);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}

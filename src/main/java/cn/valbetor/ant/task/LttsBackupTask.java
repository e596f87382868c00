/*
 * Ant task that hands an application directory and a diff directory to BackupMain.run with the
 * context class loader set to this task's loader; any failure is printed and rethrown unchecked.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.tools.deploy.BackupMain;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LttsBackupTask extends Task {

    protected File diffdir;
    protected File appdir;
    
    public void setDiffdir(File diffdir) {
        this.diffdir = diffdir;
    }

    public File getAppdir() {
        return appdir;
    }

    public void setAppdir(File appdir) {
        this.appdir = appdir;
    }

    public File getDiffdir() {
        return diffdir;
    }

    @Override
    public void execute() throws BuildException {
        try {
            // Set first so that lookups through the context class loader inside BackupMain find
            // this task's classes.
            Thread.currentThread().setContextClassLoader(LttsBackupTask.class.getClassLoader());
            BackupMain.run(this.appdir, this.diffdir);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}

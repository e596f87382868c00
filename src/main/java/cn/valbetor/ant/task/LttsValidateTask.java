/*
 * Runs model validation as an Ant task over the source models of the inherited model loader.
 * validate first loads the validator configuration from a class-path resource, then checks each
 * model with a fixed set of validator annotations; a model with errors prints them and throws.
 * When failonerror is set, the first failing model stops the run; otherwise failures only turn the
 * returned flag false. The elapsed time and the model count are printed either way.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.validate.ValidationError;
import cn.valbetor.ltts.frw.model.validate.ValidationManager;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.tools.ant.BuildException;

public class LttsValidateTask extends AbstractTask {
    @Override
    public void execute() throws BuildException {
        long start = System.currentTimeMillis();
        try {
            // The context class loader is switched to this task's loader so that code looking up
            // classes or resources through the thread context sees the task's own class path.
            Thread.currentThread().setContextClassLoader(
                    LttsValidateTask.class.getClassLoader());
            System.out.println("校验....");
            validate();
        } catch (Exception e) {
            System.out.println("效验失败！");
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            long end = System.currentTimeMillis();
            System.out.println(" 共耗时：" + (end - start));
        }
    }

    public boolean validate() {
        long start = System.currentTimeMillis();
        int i = 0;
        boolean ret = true;
        try {
            try {
                // The configuration must load before any model is checked; the resource name is
                // resolved relative to this class's package.
                ValidationManager.get().loadConfig(getV7ValidationStream());
            } catch (JAXBException ex) {
                throw new RuntimeException(
                        "获取校验器配置文件：custom_validation.xml 失败！");
            }
            for (ModelFileAware model : modelLoader.getSourceModels()) {
                try {
                    validate(model);
                } catch (Exception ex) {
                    System.out.println("错误文件："
                            + model.getModelFile().getFullPath());
                    ret = false;
                    // With failonerror set, the first failing model aborts the loop, and the outer
                    // catch wraps the exception a second time.
                    if (failonerror) {
                        throw new RuntimeException(ex);
                    }
                }
                // i is not incremented for a model that aborted the loop, so the printed count
                // leaves it out.
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            long end = System.currentTimeMillis();
            System.out.println("效验耗时：" + (end - start) + "  处理：" + i + "  个文件");
        }
        return ret;
    }

    private Class[] getValidators() {
        List<Class<? extends Annotation>> anns = new ArrayList<Class<? extends Annotation>>();
        anns.add(ValidationManager.REQUIRED);
        anns.add(ValidationManager.PATTERN);
        anns.add(ValidationManager.MODELRELATION);
        anns.add(ValidationManager.NAMERELATION);
        anns.add(ValidationManager.MATCHFILENAME);
        anns.add(ValidationManager.LOCALUNIQUE);
        anns.add(ValidationManager.EXPRESSION);
        anns.add(ValidationManager.EMPTY);
        anns.add(ValidationManager.GLOBALUNIQUE);

        // 不做局部唯一校验
        anns.remove(ValidationManager.LOCALUNIQUE);
        return anns.toArray(new Class[0]);
    }

    /**
     * 获取v7的校验器配置文件
     */
    private InputStream getV7ValidationStream() {
        return this.getClass()
                .getResourceAsStream("custom_validation.xml");
    }

    private void validate(ModelFileAware model) {
        List<ValidationError> errors = ValidationManager.get().validateModel(model,
                false, getValidators()).getErrors();
        if (errors == null || errors.size() == 0)
            return;
        for (int i = 0; i < errors.size(); i++) {
            System.err.println(model.getId() + ":"
                    + errors.get(i).getLocator().getLineNumber() + "-"
                    + errors.get(i).getMessage());
        }
        throw new RuntimeException(model.getModelFile().getFullPath()
                + " ,效验失败！");
    }

}

/*
 * Runs as a build task that looks up a document processor by the doctype attribute. It keeps only
 * the loaded source models whose class that processor accepts, and passes them to it to write
 * destDir/fileName.xls.
 */
package cn.valbetor.ant.task.doc.nj.excel;

import cn.valbetor.ant.task.AbstractTask;
import cn.valbetor.ant.task.doc.nj.excel.tools.DocUtil;
import cn.valbetor.ltts.frw.model.ModelFileAware;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class ExcelDocTask extends AbstractTask{
	
	private String doctype = null;
	private String destDir = null;
	private String fileName = null;

	public String getDoctype() {
		return doctype;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}

	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}
	@Override
    public void execute() throws BuildException {
	    // Points the thread's context loader at this task's loader, so context-based class lookups
	    // see the task's classes.
	    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        List<ModelFileAware> mfas = modelLoader.getSourceModels();
        DocUtil.DocProcessor processor = DocUtil.processors.get(doctype);
        List models = Lists.newArrayList();
        for (ModelFileAware mfa : mfas ){
            // Keeps each model whose runtime class is processor.clazz or a subtype of it.
            if (processor.clazz.isAssignableFrom(mfa.getClass())){
                models.add(mfa);
            }
        }
        // Example: destDir "out" and fileName "dict" give out/dict.xls.
        String name = destDir + "/" + fileName +".xls" ;
        // When no model matches, nothing is written and the task returns without error.
        if (models.size() == 0){
            System.out.println("没有要生成，类型:" + doctype + "的数据！");
            return ;
        }
		processor.processor.process(models,new File(name));
	}
	
	
}

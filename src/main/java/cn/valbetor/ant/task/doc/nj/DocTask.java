/*
 * Ant task that turns the models in the inherited modelLoader into man sources and then into
 * finished documents. execute first writes .man files for the chosen type under manroot_<type>
 * through ManDocGenerator. It then clears the loader and converts that directory with ZDOCUtil
 * into dest_<type>, once for each comma-separated doctype.
 */
package cn.valbetor.ant.task.doc.nj;

import cn.valbetor.ant.task.AbstractTask;
import cn.valbetor.ant.task.doc.ZDOCUtil;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * 文档生成任务类
 */
public class DocTask extends AbstractTask {

	private ManDocGenerator.Type type = ManDocGenerator.Type.doc;
	private String doctype = null;

	private String dest;
	private String manroot;

	public ManDocGenerator.Type getType() {
		return type;
	}

	public String getDoctype() {
		return doctype;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}

	public void setType(ManDocGenerator.Type type) {
		this.type = type;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getManroot() {
		return manroot;
	}

	public void setManroot(String manroot) {
		this.manroot = manroot;
	}

	@Override
	public void execute() throws BuildException {
		// Libraries that look up classes or resources through the context loader then use this
		// task's class loader instead of the thread's previous one.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		if (type == null) {
			System.out.println("-Dtype 参数值不合法。请使用ant help 获取帮助信息！");
			return;
		}

		// For example, manroot build/man with type trans gives build/man_trans, which is created
		// with any missing parents.
		File manFileRoot = new File(this.manroot + "_" + type.name());
		if (!manFileRoot.exists()) {
			manFileRoot.mkdirs();
		}

		try {
			System.out.println("生成" + type.name() + "文档开始...");
			ManDocGenerator.generate(manFileRoot, type, modelLoader);
			
			modelLoader.clear();
			// The doctype must be set; when it is null, the split throws and the build fails.
			ZDOCUtil.generateDestDoc(manFileRoot.getAbsolutePath(), dest + "_"
					+ type.name(), doctype.split(","));

			System.out.println("生成文档结束 ！");
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing unchecked lets the exception leave execute, so the Ant build fails
			// instead of carrying on.
			throw new RuntimeException(e);
		}
	}

}

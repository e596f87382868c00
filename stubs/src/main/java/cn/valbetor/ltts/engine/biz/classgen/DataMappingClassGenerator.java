/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.engine.biz.classgen;

import static cn.valbetor.ltts.frw.model.generator.ModelJavaGenerator.className;

import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceElement;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceFields;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.generator.ModelJavaGenerator;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Writes, into the task's dir, a class &lt;Id&gt;DataMapping per transaction, with nested Input and
 * Output classes holding its fields; field types are looked up through the global model factory.
 */
public class DataMappingClassGenerator {

	public static void generateByTask(DataMappingGeneratorTask task) throws Exception {
		task.init();
		for (FlowTransactionConf trans : task.getAllTransConf()) {
			String name = className(trans.getId()) + "DataMapping";
			StringBuilder body = new StringBuilder();
			if (trans.getDataInterface() != null) {
				body.append(nested("Input", trans.getDataInterface().getInput()));
				body.append(nested("Output", trans.getDataInterface().getOutput()));
			}
			String content = ModelJavaGenerator.classContent("", name, trans.getLongname(), body.toString());
			FileUtils.write(new File(task.dir(), name + ".java"), content, "UTF-8");
		}
	}

	private static String nested(String name, DataInterfaceFields group) {
		StringBuilder fields = new StringBuilder();
		StringBuilder methods = new StringBuilder();
		if (group != null) {
			for (DataInterfaceElement e : group.getElements()) {
				ElementType type = e.getType() == null ? null
						: ModelFactoryUtil.getGlobalModelFactory().getModel(ElementType.class, e.getType());
				ModelJavaGenerator.property(fields, methods, ModelJavaGenerator.javaType(type), e.getId(), e.getLongname());
			}
		}
		return "\tpublic static class " + name + " {\n\n" + (fields + methods.toString()).replaceAll("(?m)^(.)", "\t$1") + "\t}\n\n";
	}
}

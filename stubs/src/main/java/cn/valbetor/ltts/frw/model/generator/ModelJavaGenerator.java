/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator;

import cn.valbetor.ltts.frw.model.ModelFileAware;

import java.util.List;

public class ModelJavaGenerator {

	public static class JavaClassModel {
		private final String packageName;
		private final String className;
		private final String javaContent;

		public JavaClassModel(String packageName, String className, String javaContent) {
			this.packageName = packageName;
			this.className = className;
			this.javaContent = javaContent;
		}

		public String getPackage() {
			return packageName;
		}

		public String getClassName() {
			return className;
		}

		public String getJavaContent() {
			return javaContent;
		}
	}

	public static List<JavaClassModel> generate(ModelFileAware model) throws Exception {
		throw new UnsupportedOperationException("stand-in: Java generation is not written yet");
	}
}

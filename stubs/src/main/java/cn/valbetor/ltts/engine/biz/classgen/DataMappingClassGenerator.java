/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.engine.biz.classgen;

public class DataMappingClassGenerator {

	public static void generateByTask(DataMappingGeneratorTask task) throws Exception {
		throw new UnsupportedOperationException("stand-in: data mapping generation is not written yet");
	}
}

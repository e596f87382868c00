/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.engine.biz.classgen;

import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;

import java.util.List;

public interface DataMappingGeneratorTask {

	void init();

	List<FlowTransactionConf> getAllTransConf();

	boolean incremental();

	int threads();

	String dir();
}

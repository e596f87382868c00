/*
 * Ant task that generates data-mapping classes for the transactions held by the shared model
 * loader. It installs a global ModelFactory that resolves models by id through the loader. It then
 * hands DataMappingClassGenerator a task object naming the destination directory and the
 * transaction list. setModelLoaderRef must have been called first, since both steps read
 * modelLoader.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.model.AntModelLoader;
import cn.valbetor.ltts.engine.biz.classgen.DataMappingClassGenerator;
import cn.valbetor.ltts.engine.biz.classgen.DataMappingGeneratorTask;
import cn.valbetor.ltts.frw.model.ModelFactory;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class DataMappingTask extends AbstractTask {

	protected File destDir;
	protected int threads;

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public void setDestDir(File destDir) {
		this.destDir = destDir;
	}

	public AntModelLoader getAntModelLoader() {
		return modelLoader;
	}

	@Override
	public void execute() throws BuildException {
		// Elapsed milliseconds are printed in finally, so they appear on failure too.
		long start = System.currentTimeMillis();
		try {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			System.out.println("目标目录："+destDir);
			// The factory answers getModel by looking up a referenced model by type and string id,
			// while getModels returns null, so callers get no list.
			ModelFactoryUtil.setGlobalModelFactory(new ModelFactory() {
				@Override
				public <T> List<T> getModels(Class<T> type) {
					return null;
				}
				
				@Override
				@SuppressWarnings("unchecked")
				public <T> T getModel(Class<T> type, Object id) {
					return (T)getAntModelLoader().getRefModelById(type, (String)id);
				}
			});
			DataMappingGeneratorTaskImpl task = new DataMappingGeneratorTaskImpl(destDir.getAbsolutePath(),modelLoader.getSourceTrans());
			DataMappingClassGenerator.generateByTask(task);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			long end = System.currentTimeMillis();
			System.out.println(" 共耗时："+(end-start));
		}
	}

	/**
	 * Fixed settings: full rather than incremental generation, always on one thread, and init does
	 * nothing.
	 */
	class DataMappingGeneratorTaskImpl implements DataMappingGeneratorTask {

		private String dir;
		private List<FlowTransactionConf> trans;

		public DataMappingGeneratorTaskImpl(String dir, List<FlowTransactionConf> trans) {
			super();
			this.dir = dir;
			this.trans = trans;
		}

		@Override
		public void init() {
		}

		@Override
		public List<FlowTransactionConf> getAllTransConf() {
			return trans;
		}

		@Override
		public boolean incremental() {
			return false;
		}

		@Override
		public int threads() {
			return 1;
		}

		@Override
		public String dir() {
			return dir;
		}

	}
}

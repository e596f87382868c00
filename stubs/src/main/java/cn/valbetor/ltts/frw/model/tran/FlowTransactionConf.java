/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.tran;

import cn.valbetor.ltts.frw.model.AbstractModelFileAware;
import cn.valbetor.ltts.frw.model.datainterface.DataInterface;

public class FlowTransactionConf extends AbstractModelFileAware {

	private Kind kind;

	private ErrorService errorService;

	private DataInterface dataInterface;

	public Kind getKind() {
		return kind;
	}

	public void setKind(Kind kind) {
		this.kind = kind;
	}

	public ErrorService getErrorService() {
		return errorService;
	}

	public void setErrorService(ErrorService errorService) {
		this.errorService = errorService;
	}

	public DataInterface getDataInterface() {
		return dataInterface;
	}

	public void setDataInterface(DataInterface dataInterface) {
		this.dataInterface = dataInterface;
	}

	public enum Kind {
		query, maintain;

		public String getLongname() {
			return name();
		}
	}
}

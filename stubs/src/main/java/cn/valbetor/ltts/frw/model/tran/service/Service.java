/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.tran.service;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.datainterface.DataInterface;

public class Service extends AbstractModelObject {

	private DataInterface dataInterface;

	public DataInterface getDataInterface() {
		return dataInterface;
	}

	public void setDataInterface(DataInterface dataInterface) {
		this.dataInterface = dataInterface;
	}
}

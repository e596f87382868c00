/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator;

import cn.valbetor.ltts.frw.model.db.DbType;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.ElementType;

import java.util.List;

public class DdlGenerator {

	public static String generateIndex(List<Table> tables, DbType dbType) throws Exception {
		throw new UnsupportedOperationException("stand-in: DDL generation is not written yet");
	}

	public static String generateDDL(List<Table> tables, DbType dbType, boolean hasedesc, boolean haselist, boolean drop,
			boolean haseCommList) throws Exception {
		throw new UnsupportedOperationException("stand-in: DDL generation is not written yet");
	}

	public static String getDbType(ElementType type) {
		throw new UnsupportedOperationException("stand-in: DDL generation is not written yet");
	}
}

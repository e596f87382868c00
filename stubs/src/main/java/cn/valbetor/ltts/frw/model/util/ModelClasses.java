/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import cn.valbetor.ltts.frw.model.component.ComponentSchema;
import cn.valbetor.ltts.frw.model.component.ComponentService;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceField;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceFields;
import cn.valbetor.ltts.frw.model.db.DbIndex;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.Element;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.dm.SubEnum;
import cn.valbetor.ltts.frw.model.dm.internal.DefaultComplexType;
import cn.valbetor.ltts.frw.model.sql.Ddl;
import cn.valbetor.ltts.frw.model.sql.Delete;
import cn.valbetor.ltts.frw.model.sql.DynamicSelect;
import cn.valbetor.ltts.frw.model.sql.Insert;
import cn.valbetor.ltts.frw.model.sql.Parameter;
import cn.valbetor.ltts.frw.model.sql.Procedure;
import cn.valbetor.ltts.frw.model.sql.Result;
import cn.valbetor.ltts.frw.model.sql.Select;
import cn.valbetor.ltts.frw.model.sql.Sql;
import cn.valbetor.ltts.frw.model.sql.SqlGroup;
import cn.valbetor.ltts.frw.model.sql.Update;
import cn.valbetor.ltts.frw.model.sql.dynamic.DynamicSqlSqlNode;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;
import cn.valbetor.ltts.frw.model.tran.error.global.ErrorConf;
import cn.valbetor.ltts.frw.model.tran.error.global.ErrorConfs;
import cn.valbetor.ltts.frw.model.tran.error.global.ErrorParameter;
import cn.valbetor.ltts.frw.model.tran.error.global.GlobalErrorConf;
import cn.valbetor.ltts.frw.model.tran.service.Service;
import cn.valbetor.ltts.frw.model.tran.service.ServiceType;

/** The model classes the reader knows by element name. */
class ModelClasses {

	static void register() {
		XmlConfigManager.register(Schema.class, RestrictionType.class, Enumeration.class, SubEnum.class, DefaultComplexType.class,
				Element.class, Table.class, Field.class, DbIndex.class, ComponentSchema.class, ComponentService.class,
				DataInterfaceField.class, DataInterfaceFields.class, FlowTransactionConf.class, ServiceType.class, Service.class,
				GlobalErrorConf.class, ErrorConfs.class, ErrorConf.class, ErrorParameter.class, SqlGroup.class, Select.class,
				DynamicSelect.class, Insert.class, Update.class, Delete.class, Procedure.class, Ddl.class, Sql.class,
				Parameter.class, Result.class, DynamicSqlSqlNode.class);
	}
}

/*
 * Holds shared lookup tables for document generation. These are a map from model simple-type ids
 * to database column types, a map of default length suffixes by field type, and a map from
 * document kind keys to the DocProcessor constants. Each constant pairs a kind with its model
 * class and a single Excel processor instance created when the enum loads. The static helpers use
 * the two type maps to turn a field's model type into a database column type text such as
 * "number(18,2)".
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.dm.SimpleType;
import cn.valbetor.ltts.frw.model.dm.SubEnum;
import cn.valbetor.ltts.frw.model.sql.SqlGroup;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;
import cn.valbetor.ltts.frw.model.tran.error.global.GlobalErrorConf;
import cn.valbetor.ltts.frw.model.tran.service.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class DocUtil {
	/**
	 * Keys are model simple-type ids and values are database type names; ids not listed pass
	 * through getDbType unchanged.
	 */
	public static Map<String,String> convertor = new HashMap<>();
	
	public static Map<String,DocProcessor> processors = new HashMap<>();
	
	/**
	 * Used only when a field has no usable length of its own; for example, a field of type
	 * "amount" gets "(20,2)".
	 */
	public static Map<String,String> customMapping = new HashMap<>();
	static{
		convertor.put("fixString","char");
		convertor.put("dateString","varchar2");
		convertor.put("string","varchar2");
		convertor.put("boolean","char");
		convertor.put("number","long");
		convertor.put("dateTime","date");
		convertor.put("date","date");
		convertor.put("timestamp","timestamp");
		convertor.put("time","date");
		convertor.put("decimal","number");
		convertor.put("amount","number");
		convertor.put("long","number");
		customMapping.put("int", "(10)");
		customMapping.put("long", "(16)");
		customMapping.put("dateString", "(8)");
		customMapping.put("schema", "(255)");
		customMapping.put("boolean", "(1)");
		customMapping.put("amount", "(20,2)");
		processors.put("table",DocProcessor.table);
		processors.put("tran",DocProcessor.tran);
		processors.put("intf",DocProcessor.intf);
		processors.put("dict",DocProcessor.dict);
		processors.put("error",DocProcessor.error);
		processors.put("nsql",DocProcessor.nsql);
		processors.put("service",DocProcessor.service);
		
	}
	

	/**
	 * Each constant holds one processor instance, so every lookup of a kind returns that same
	 * object.
	 */
	public static enum DocProcessor{
		table("table",Schema.class,new TableExcelImplProcessor()),
		tran("tran",FlowTransactionConf.class,new TransExcelProcessor()),
		intf("intf",FlowTransactionConf.class,new TransIntfExcelProcessor()),
		dict("dict",Schema.class,new DictExcelImplProcessor()),
		error("error", GlobalErrorConf.class,new ErrorCodeExcelProcessor()),
		nsql("nsql",SqlGroup.class,new NsqlExcelProcessor()),
		service("service",ServiceType.class,new ServiceTypeExcelProcessor());

		public String type;
		public Class clazz;
		public AbstractExcelProcessor processor;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Class getClazz() {
			return clazz;
		}

		public void setClazz(Class clazz) {
			this.clazz = clazz;
		}

		public AbstractExcelProcessor getProcessor() {
			return processor;
		}

		public void setProcessor(AbstractExcelProcessor processor) {
			this.processor = processor;
		}

		DocProcessor(String type, Class clazz,AbstractExcelProcessor processor) {
			this.type = type;
			this.clazz = clazz;
			this.processor = processor;
		}
	}

	/**
	 * 获得元素在数据库中的类型
	 */
	public static String getDbType(ElementType type){

		if(type==null) return null;

		// A simple type's id is translated by convertor; an id it does not hold is returned as is.
		if(type instanceof SimpleType) {
			// For example, id "decimal" gives "number" and an unlisted id such as "int" gives
			// "int".
			return convertor.getOrDefault(((SimpleType)type).getId(), ((SimpleType)type).getId());
		}

		// Restriction chains are followed down to the simple type at the bottom, and that simple
		// type's database type is returned.
		if(type instanceof RestrictionType) {
			RestrictionType typeObj = (RestrictionType)type;
			if(typeObj.getBaseTypeObj() instanceof SimpleType) {
				return getDbType((SimpleType)typeObj.getBaseTypeObj());
			}else if(typeObj.getBaseTypeObj() instanceof RestrictionType) {
				return getDbType((RestrictionType)typeObj.getBaseTypeObj());
			}
		}else if(type instanceof SubEnum) {
			// A sub-enum owned by a restriction type takes that restriction's database type;
			// otherwise its own base type is resolved.
			if(((SubEnum)type).getOwner() instanceof RestrictionType) {
				return getDbType((RestrictionType)((SubEnum)type).getOwner());
			}
			return getDbType(((SubEnum)type).getBaseTypeObj());
		}
		throw new IllegalArgumentException("未知元素类型："+type);
	}


	public static String getFileType(Field field) {
		// Joins the database type and the length suffix. For example, a restriction over "decimal"
		// with length 18 and fraction 2 gives "number(18,2)".
		return getDbType(field.getTypeObj())+getFieldLengthString(field);
	}

	public static String getFieldLengthString(Field field) {
		if(field == null)
			return null;
		Integer fieldLength = null;
		// A failing length lookup is printed and treated as having no length, so the default
		// mapping below applies.
		try {
			fieldLength = field.getFieldLength();
		}catch (Exception e) {
			e.printStackTrace();
		}
		String ret =null;
		if(isEffect(fieldLength)){
			StringBuffer lengthString = new StringBuffer();
			lengthString.append("(");
			lengthString.append(fieldLength);
			Integer fieldFraction = field.getFieldFraction();
			// A fraction is appended only when the length itself is usable. Length 10 with
			// fraction 0 gives "(10)".
			if(isEffect(fieldFraction)) {
				lengthString.append(",").append(fieldFraction);
			}
			lengthString.append(")");
			ret = lengthString.toString();
		}
		// A type without a custom length gives no length suffix.
		if(ret == null)
			return customMapping.getOrDefault(field.getType(), "");
		else
			return ret;
	}


	/**
	 * Only null and zero count as unset; any other value, including a negative one, counts as a
	 * real length.
	 */
	public static boolean isEffect(Integer i) {
		return i == null || i == 0 ? false : true;
	}
	/**
	 * Walks a restriction chain down to the last restriction whose base is a simple type. A
	 * sub-enum is resolved through its base type.
	 */
	private static RestrictionType getBaseType(ElementType type){
		if(type instanceof RestrictionType){
			if(((RestrictionType) type).getBaseTypeObj() instanceof SimpleType){
				return (RestrictionType)type;
			}else if(((RestrictionType) type).getBaseTypeObj() instanceof RestrictionType){
				return getBaseType(((RestrictionType) type).getBaseTypeObj());
			}
		}else if(type instanceof SubEnum){
			SubEnum et= (SubEnum)type;
			return getBaseType(et.getBaseTypeObj());
		}
		// Reached for a restriction whose base is neither kind and for any other type. A null type
		// gives null, and a type that is not a restriction fails the cast.
		return (RestrictionType)type;
	}
}

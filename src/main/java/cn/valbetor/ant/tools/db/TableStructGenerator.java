/*
 * Compares table definitions from model files with the live database schema and writes a text
 * report of the differences. checkTableStruct opens a JDBC connection and keeps it in the static
 * conn field. It creates the report file and passes a shared StringBuffer to process, and that
 * buffer is written to the file only in its finally block. For each table, process reads column
 * metadata from an empty query and compares the column count, indexes, primary keys, and each
 * column's type, length and nullability. getDbIndex and getDbTablePmk use the static connection,
 * so they only work between createConnection and the close in checkTableStruct.
 */
package cn.valbetor.ant.tools.db;

import cn.valbetor.common.util.StringUtil;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.db.DbIndex;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.generator.DdlGenerator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TableStructGenerator {
	private static String driver = "oracle.jdbc.driver.OracleDriver";
    private static Connection conn;
	
    /**
     * Keyed by the type name that DdlGenerator.getDbType returns; the value is uppercased and
     * compared with getColumnTypeName, so "string" must match a column reported as VARCHAR2.
     */
    public static Map<String,String> TYPE_MAPPING = Maps.newHashMap();
    /**
     * Keyed by field.getType(), not the database type, and used only when a field declares no
     * nonzero length; each value has the same form as the string built from column precision and
     * scale.
     */
    public static Map<String,String> LENGTH_MAPPING = Maps.newHashMap();
    
    static {
    	TYPE_MAPPING.put("fixString", "char");
    	TYPE_MAPPING.put("dateString", "varchar2");
    	TYPE_MAPPING.put("string", "varchar2");
    	TYPE_MAPPING.put("boolean", "char");
    	TYPE_MAPPING.put("int", "number");
    	TYPE_MAPPING.put("integer", "number");
    	TYPE_MAPPING.put("long", "number");
    	TYPE_MAPPING.put("dataTime", "date");
    	TYPE_MAPPING.put("date", "date");
    	TYPE_MAPPING.put("timestamp", "timestamp");
    	TYPE_MAPPING.put("time", "date");
    	TYPE_MAPPING.put("decimal", "number");
    	TYPE_MAPPING.put("amount", "number");
        TYPE_MAPPING.put("schema", "varchar2");
        TYPE_MAPPING.put("bigint", "number");
    	
    	LENGTH_MAPPING.put("dateString", "(8)");
    	LENGTH_MAPPING.put("schema", "(255)");
		LENGTH_MAPPING.put("boolean", "(1)");
    	LENGTH_MAPPING.put("amount", "(20,2)");
    	LENGTH_MAPPING.put("number", "(16)");
    	LENGTH_MAPPING.put("int", "(10)");
    	LENGTH_MAPPING.put("integer", "(10)");
    }
	
	/**
	 * <p>
	 * 检查表结构
	 * @param tables
	 * @param dest
	 * @param url
	 * @param user
	 * @param passwd
	 * @param checkVirtual
	 */
	public static void checkTableStruct(List<Table> tables,String dest,String url, String user,String passwd,boolean checkVirtual){
		// These are declared outside the try so the finally block can flush the report and close
		// resources after a failure.
		FileWriter writer=null;
	    StringBuffer sb=null;
	    Statement stt=null;
		try {
			// The connection is kept in a static field because getDbIndex and getDbTablePmk read
			// it. It is closed in the finally block.
			conn = createConnection(driver, url, user, passwd);
			 stt = conn.createStatement();
			File log = new File(dest);
			// If the file already exists this does nothing, and the FileWriter below overwrites
			// its contents.
			log.createNewFile();
			writer = new FileWriter(log);
			sb = new StringBuffer();
			System.out.println("开始检查...");
			TableStructGenerator.process(tables, writer, sb,stt,checkVirtual,user);
			System.out.println("检查结束！");
			System.out.println("检查结果汇总文件："+dest);
		} catch (Exception e) {
			System.out.println("error :" + "发生异常! ");
			System.out.println(e.getLocalizedMessage());
		}finally{
			try {
				if(writer!=null){
					// The whole report is written here, once. sb is assigned right after writer,
					// so it is non-null whenever writer is.
					writer.write(sb.toString());
					writer.close();
				}
				if(stt!=null){
					stt.close();
				}
				if(conn!=null){
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Loading the class with initialization lets the driver register itself with DriverManager
	 * before getConnection is called.
	 */
	public static Connection createConnection(String className,String url,String username,String passwd) throws SQLException, ClassNotFoundException{
		Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		return DriverManager.getConnection(url, username, passwd);
	}
	
	private static void process(List<Table> tables, FileWriter writer, StringBuffer sb, Statement stt, boolean checkVirtual,String user) throws ClassNotFoundException, SQLException {
		ResultSet rs = null;
		ResultSetMetaData metaData = null;
		String sql = "";
		List<Table> ts = new ArrayList<Table>();
		// 去掉空内容的表
		for (Table table : tables) {
			if(table.getName()!=null&&table.getName().trim().length()!=0){
				ts.add(table);
			}
		}
		// 对表进行排序
		Collections.sort(ts, new Comparator<Table>() {
			@Override
			public int compare(Table o1, Table o2) {
				ModelFileAware mfa1 = (ModelFileAware)o1.getOwner(); 
				ModelFileAware mfa2 = (ModelFileAware)o2.getOwner();
				return mfa1.getModelFile().getFullPath().compareTo(mfa2.getModelFile().getFullPath());
			}
		});
		
		// 轮询每个表
		for (Table t : ts) {
			System.out.println("检查表:" + t.getName() + " " +"开始");
			// The rownum = 0 condition returns no rows, so only the result set's metadata is used.
			sql = "select * from " + t.getName() + " where rownum = 0";
			rs = null;
			metaData = null;
			ModelFileAware mfa = (ModelFileAware)t.getOwner();
			// tsb collects this table's findings; the header in temp is added to sb only if tsb is
			// non-empty (see the finally block).
			StringBuffer tsb = new StringBuffer();
			
			// 检查虚拟表（暂不检查）
			if(t.getVirtual() && !checkVirtual){
				System.out.println("虚拟表暂时不检查:" + t.getName() + " " + mfa.getModelFile().getFullPath());
				continue;
			}
			
			String temp = "\n\n表:" + t.getName() 
					+ " " + mfa.getModelFile().getFullPath() 
					+ " " + t.getFullId()
					+ "\n";
			try {
				rs = stt.executeQuery(sql);
				metaData = rs.getMetaData();
				int count = metaData.getColumnCount();
				// Only fields with an empty relation count as columns, for both the count check
				// and the per-column check.
				List<Field> fields = TableStructGenerator.getXmlFields(t.getTrueFieldWithoutCache());
				// On a count mismatch both sorted name lists are reported and the remaining checks
				// are skipped; the continue still runs the finally block, so the message reaches
				// sb.
				if (count != fields.size()) {
					List<String> dbFields = getDbTableFields(metaData);
					tsb.append(":----表 "+t.getName() +print(dbFields)
										+" 和定义文件的字段个数不等"+
										printFieldIds(fields)+
										"\n");
					continue;
				} else {
					// 检查索引
					System.out.println("开始索引检查...");
					Map<String,List<String>> dbIndex = Maps.newHashMap();
					Map<String,List<String>> xmlIndex = Maps.newHashMap();
					getDbIndex(t.getName(), dbIndex, user);
					getXmlIndex(t, xmlIndex);
					if (!checkIndex(dbIndex, xmlIndex)) {
						tsb.append(":----索引:"+print(dbIndex)+" 和定义 "+print(xmlIndex)+" 不一致")
							.append("\n");
					}
					
					// 检查主键
					System.out.println("开始主键检查...");
					Map<String,String> dbPmks = Maps.newHashMap();
					Map<String,String> xmlPmks = Maps.newHashMap();
					getDbTablePmk(t.getName(),dbPmks,user);
					getXmlPmk(fields,xmlPmks);
					if(!checkPmk(xmlPmks,dbPmks)){
						tsb.append(":----主键:"+
								print(Arrays.asList(dbPmks.values().toArray(new String[0])))
								+" 和定义"+
								print(Arrays.asList(xmlPmks.values().toArray(new String[0])))
								+"不一致").append("\n");
					}
					
					Map<String,Field> maps = toMap(fields);
					System.out.println("开始字段检查...");
					// JDBC columns are numbered from 1. maps is keyed by uppercased field ids, so
					// a column is found only if its reported name is uppercase.
					for (int i = 1; i <= count; i++) {
						String cname = metaData.getColumnName(i);
						if(maps.get(cname)==null) {
							tsb.append(cname + ":--------字段:" + cname + " 在定义表中不存在\n");
							continue;
						}else {
							String ctype = metaData.getColumnTypeName(i);	
							Field f = maps.get(cname);
							String XmlType = DdlGenerator.getDbType(f.getTypeObj());
							// A definition type with no mapping is compared by its own name.
							String dbType = TYPE_MAPPING.getOrDefault(XmlType, String.valueOf(XmlType));
							// 检查字段类型
							if(!dbType.toUpperCase().equals(ctype)) {
								tsb.append(cname + ":------------类型: " + ctype + " 与定义: " +
										dbType.toUpperCase() + "不一致。\n");		
							}else {
								// 检查字段长度
								String xmlLenght = getFieldLengthString(f,LENGTH_MAPPING); 
								int clength = metaData.getPrecision(i);
								int cscale = metaData.getScale(i);
								// Precision 20 with scale 2 gives "(20,2)"; precision 10 with
								// scale 0 gives "(10)", matching the forms in LENGTH_MAPPING.
								String length = "(" + clength + (cscale == 0 ? ")" : ("," + cscale +")"));
								// A null definition length means the length is not checked.
								if(xmlLenght!=null&&!xmlLenght.equals(length)) {
									tsb.append(cname + ":------------长度: " + length + " 与定义: " +
											xmlLenght + "不一致。\n");
								}
								// 检查是否能为空
								Boolean nullable = f.getNullable();
								// Only columnNullable counts as nullable; columnNullableUnknown is
								// treated as not nullable.
								Boolean cNullble = metaData.isNullable(i) == ResultSetMetaData.columnNullable;
								if(!nullable.equals(cNullble)){
									tsb.append(cname + ":------------是否为空: " + cNullble + " 与定义: " +
														nullable + "不一致。\n");
								}
							}
						}
					}
				}
			} catch (SQLException e) {
				// A failing query or lookup is recorded and the loop moves on to the next table;
				// temp appears both here and as the section header.
				tsb.append("error:=====:"+e.getMessage()+":" + temp);
			}finally{
				if(rs!=null){
					// An exception thrown by close here propagates out of process and stops the
					// remaining tables.
					rs.close();
				}
				if(tsb.toString().length()!=0){
					sb.append(temp);
					sb.append(tsb.toString());
				}
			}
			System.out.println("检查结束");
		}
	}

	/**
	 * Returns a new list, leaving the table's own field list unchanged.
	 */
	private static List<Field> getXmlFields(List<Field> fields) {
		List<Field> fs = Lists.newArrayList();
		for (Field field : fields) {
			if(!StringUtil.isEmpty(field.getRelation())) {
				continue;
			}
			fs.add(field);
		}
		return fs;
	}

	private static String printFieldIds(List<Field> fields) {
		List<String> fs = Lists.newLinkedList();
		for (Field field : fields) {
			fs.add(field.getId().toUpperCase());
		}
		return print(fs);
	}

	private static List<String> getDbTableFields(ResultSetMetaData metaData) throws SQLException {
		List<String> fields = Lists.newLinkedList();
		int count = metaData.getColumnCount();
		for(int i=0;i<count;i++){
			fields.add(metaData.getColumnName(i+1));
		}
		return fields;
	}

	/**
	 * Two index maps match when they have the same index names and each index has the same set of
	 * columns, ignoring order and duplicates; for example {IDX_A=[C2, C1]} matches {IDX_A=[C1,
	 * C2]}.
	 */
	private static boolean checkIndex(Map<String,List<String>> dbIndex, Map<String,List<String>> xmlIndex) {
		if(dbIndex.isEmpty()&&xmlIndex.isEmpty()) {
			return true;
		}else if(dbIndex.size()!=xmlIndex.size()) {
			return false;
		}
		
		// The TreeMaps act as sorted key sets; equals then compares the name sets regardless of
		// hash order.
		Map<String,String> treeMap = new TreeMap<String,String>(new Comparator<String>(){
			@Override
			public int compare(String s1, String s2) {
				return (s1.compareTo(s2));
			}
		});
		Iterator<String> it1 = dbIndex.keySet().iterator();
		while(it1.hasNext()) {
			String key = it1.next();
			treeMap.put(key,key);
		}
		
		Map<String,String> treeMap2 = new TreeMap<String,String>(new Comparator<String>(){
			@Override
			public int compare(String s1, String s2) {
				return (s1.compareTo(s2));
			}
		});
		Iterator<String> it2 = xmlIndex.keySet().iterator();
		while(it2.hasNext()) {
			String key = it2.next();
			treeMap2.put(key,key);
		}
		
		/**
		 * 两个map的key相等才进行valu值比较
		 */
		if(!treeMap.equals(treeMap2)) {
			return false;
		}else {
			Iterator<String> it = xmlIndex.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				List<String> l1 = dbIndex.get(key);
				List<String> l2 = xmlIndex.get(key);
				// Since the name sets are equal here, both lists are normally present for each
				// key.
				if(l1!=null||l2!=null) {
					if(!compareList(l1,l2)) {
						return false;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * <p>比较两个list是否存在相同的元素
	 */
	private static boolean compareList(List<String> l1, List<String> l2) {
		Map<String,String> treeMap = new TreeMap<String,String>(new Comparator<String>(){
			@Override
			public int compare(String s1, String s2) {
				return (s1.compareTo(s2));
			}
		});
		Map<String,String> treeMap2 = new TreeMap<String,String>(new Comparator<String>(){
			@Override
			public int compare(String s1, String s2) {
				return (s1.compareTo(s2));
			}
		});
		
		if(l1!=null)
			for(String s:l1) {
				treeMap.put(s,s);
			}
		if(l2!=null)
			for(String s:l2) {
				treeMap2.put(s, s);
			}
		return treeMap.equals(treeMap2)?true:false;
	}

	/**
	 * Collects the columns of each index, grouped by index name. Result column 6 is INDEX_NAME and
	 * column 9 is COLUMN_NAME, as defined by the JDBC getIndexInfo result.
	 */
	public static void getDbIndex(String tname,Map<String,List<String>> dbIndex,String user) throws SQLException {
		ResultSet rs = null;
		try {
			rs = conn.getMetaData().getIndexInfo(null, user.toUpperCase(), tname.toUpperCase(), false, true);
			while (rs.next()) {
				System.out.println(rs.getObject(6) + " " +rs.getObject(9));
				// Statistic rows carry no index name and are skipped. An index named "PK_" plus
				// the table name is also skipped, because primary keys are checked separately.
				if(rs.getObject(6)!=null&& !"null".equals(rs.getObject(6))){
					String indexId = (String)rs.getObject(6);
					if(indexId.equalsIgnoreCase("PK_"+tname)) {
						continue;
					}
					if(dbIndex.get(indexId)==null) {
						dbIndex.put(indexId, new ArrayList<String>());
					}
					dbIndex.get(indexId).add((String)rs.getObject(9));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(rs!=null){
				rs.close();
			}
		}
	}
	
	/**
	 * Builds the same shape as getDbIndex: an uppercased index id mapped to trimmed, uppercased
	 * column names. For example, "c1, c2," gives [C1, C2]. A repeated id keeps only its last
	 * index.
	 */
	public static void getXmlIndex(Table table,Map<String,List<String>> xmlIndex){
		List<DbIndex> indexs = table.getIndex();
		// 如果不存在索引
		if(indexs==null||indexs.size()==0){
			return;
		}else{
			for (DbIndex index : indexs) {
				String[] fields = index.getFields().split(",");
				List<String> temp = Lists.newArrayList();
				for (int i = 0; i < fields.length; i++) {
					if(!StringUtil.isBlank(fields[i])){
						temp.add(fields[i].trim().toUpperCase());
					}
				}
				String indexId = index.getId().toUpperCase();
				xmlIndex.put(indexId, temp);
			}
		}
	}
	
	/**
	 * Fills dbPmk with each key column name mapped to itself, so the map works as a set for
	 * checkPmk.
	 */
	public static void getDbTablePmk(String tname,Map<String,String> dbPmk,String user) throws SQLException{
		ResultSet rs = null;
		try {
			// As in the index lookup, the user's schema is given, so same-named tables in other
			// schemas add no key columns. Column 4 is COLUMN_NAME.
			rs = conn.getMetaData().getPrimaryKeys(null, user.toUpperCase(), tname.toUpperCase());
			while (rs.next()) {
				dbPmk.put((String)rs.getObject(4), (String)rs.getObject(4));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(rs!=null){
				rs.close();
			}
		}
	}
	
	/**
	 * Equal sizes plus every definition key being present in tPmk amounts to set equality of the
	 * key column names; the map values are not compared.
	 */
	public static boolean checkPmk(Map<String,String> xmlPmk,Map<String,String> tPmk){
		if(xmlPmk.isEmpty()&&tPmk.isEmpty()) {
			return true;
		}else if(xmlPmk.size()!=tPmk.size()) {
			return false;
		}
		Iterator<String> it = xmlPmk.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			if(tPmk.get(key)==null){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Keys are uppercased so they can match the column names that getDbTablePmk reads from the
	 * database metadata.
	 */
	public static void getXmlPmk(List<Field> fields,Map<String,String> pms){
		for (Field f : fields) {
			if(f.getPrimarykey()){
				pms.put(f.getId().toUpperCase(), f.getId().toUpperCase());
			}
		}
	}
	
	/**
	 * The comparison is exact and case-sensitive, unlike the uppercased lookups in toMap.
	 */
	public static boolean isExists(String cname,List<Field> fields){
		for (Field f : fields) {
			if(cname.equals(f.getId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Ids that differ only in case collapse into one key, and the later field wins.
	 */
	public static Map<String,Field> toMap(List<Field> fields){
		Map<String,Field> map = Maps.newHashMap();
		for (Field f : fields) {
			map.put(f.getId().toUpperCase(), f);
		}
		return map;
	}

	// 获取字段的长度和精度
	private static String getFieldLengthString(Field field , Map<String, String> userTypeDefaultLength) {
		if(field==null)
			return null;
		Integer fieldLength = null;
		try{
			// An exception from getFieldLength is ignored and treated as no declared length.
			fieldLength = field.getFieldLength();
		}catch(Exception e){}
		
		String ret = null;
		if(isEffect(fieldLength)){
			StringBuffer lengthString = new StringBuffer();
			lengthString.append("(").append(fieldLength);
			Integer fieldFraction = field.getFieldFraction();
			if (isEffect(fieldFraction)) {
				lengthString.append(",").append(fieldFraction);
			}
			lengthString.append(")");
			ret = lengthString.toString();
		}
		if (ret == null) {
			return userTypeDefaultLength.get(field.getType());
		}
		return ret;
	}
	
	/**
	 * Null and zero both mean "not set" for lengths and fractions.
	 */
	private static boolean isEffect(Integer i){
		return (i!=null&&i.intValue()!=0)?true:false;
	}
	
	/**
	 * Sorts the caller's list in place before formatting, so messages list names in a stable
	 * order.
	 */
	private static String print(List<String> fields) {
		Collections.sort(fields, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		return fields.toString();
	}

	/**
	 * Sorts the keys and each value list in place, and uses a LinkedHashMap to keep the sorted key
	 * order; for example, {B=[Y, X], A=[Z]} prints as {A=[Z], B=[X, Y]}.
	 */
	private static String print(Map<String, List<String>> map) {
		Iterator<String> it = map.keySet().iterator();
		List<String> keys = Lists.newLinkedList();
		while(it.hasNext()) {
			String key = it.next();
			keys.add(key);
		}
		Collections.sort(keys,new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		Map<String,List<String>> temp = Maps.newLinkedHashMap();
		List<String> temp_v = null;
		for(String key:keys) {
			temp_v = map.get(key);
			Collections.sort(temp_v,new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return o1.compareTo(o2);
				}
			});
			temp.put(key, temp_v);
		}
		
		return temp.toString();
	}

	/**
	 * Prints a map's values through print, sorted as "[1, 2, 3]".
	 */
	public static void main(String[] args) {
		Map<String,String> map = Maps.newHashMap();
		map.put("1","1");
		map.put("2","2");
		map.put("3","3");
		System.out.println(print(Arrays.asList(map.values().toArray(new String[0]))));
	}
}

/*
 * Checks live database table data against the enumeration values declared on table field types.
 * checkTableValue opens a JDBC connection into the static conn, then process builds per table a
 * map from field id to allowed values through initEnumValues and getEnums. It queries each field's
 * distinct column values and records every non-null value outside the allowed list. Findings go
 * into a buffer that checkTableValue writes to the destination file in its finally block, so
 * results gathered before a failure are still written.
 */
package cn.valbetor.ant.tools.db;

import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.SubEnum;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableEnumValueCheck {
	private static String driver = "oracle.jdbc.driver.OracleDriver";
	
	/**
	 * One static connection shared by every call, so concurrent checks would overwrite it; each
	 * call closes it when done.
	 */
	private static Connection conn;
	public static void checkTableValue(List<Table> tables, String dest,String url,String user,String passwd) {
		FileWriter writer = null;
		StringBuffer sb = null;
		try {
			conn = TableEnumValueCheck.createConnection(driver, url, user, passwd);
			File result = new File(dest);
			// createNewFile leaves an existing file in place; the FileWriter below then truncates
			// it.
			result.createNewFile();
			writer = new FileWriter(result);
			sb = new StringBuffer();
			System.out.println("开始检查...");
			process(tables,writer,sb);
			System.out.println("检查结束！");
		} catch (Exception e) {
			System.out.println("error :发生异常! ");
			System.out.println(e.getLocalizedMessage());
		} finally {
			try {
				if (writer != null) {
					// sb is assigned right after the writer, so whenever writer is non-null sb is
					// too.
					writer.write(sb.toString());
					writer.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (IOException | SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static Connection createConnection(String className, String url, String username, String passwd)
			throws SQLException, ClassNotFoundException {
		// Loads and initialises the driver class through the thread's context class loader so it
		// is known to DriverManager before connecting.
		Class.forName(className, true, Thread.currentThread().getContextClassLoader());

		return DriverManager.getConnection(url, username, passwd);
	}
	
	private static List<Enumeration> getEnums(Field f){
		List<Enumeration> es = null;
		// If a type is both kinds, the SubEnum list wins since it is checked second; any other
		// type yields null.
		if(f.getTypeObj() instanceof RestrictionType ){
			RestrictionType res = (RestrictionType)f.getTypeObj();
			es = res.getEnumerations();
		}
		
		if(f.getTypeObj() instanceof SubEnum){
			SubEnum sub = (SubEnum)f.getTypeObj();
			es = sub.getEnumerations();
		}
		return es;
	}
	private static void initEnumValues(Table t,Map<String,List<String>> validMap){
		for(Field f : t.getFields()){
			if(f.getTypeObj() != null && ( f.getTypeObj() instanceof RestrictionType || f.getTypeObj() instanceof SubEnum )){
				 List<Enumeration> es = getEnums(f);	
				 if(es==null || es.size()==0){
					 continue;
				 }else{
					 for(Enumeration e : es){
						 // Values accumulate per field id; e.g. a field whose enumerations are 1
						 // and 2 maps to [1, 2].
						 if(validMap.get(f.getId())==null){
							 validMap.put(f.getId(), new ArrayList<String>());
						 }
						 validMap.get(f.getId()).add(e.getValue());
					 }
				 }
			}
		}
	}
	private static void process(List<Table> tables,FileWriter writer ,StringBuffer sb)throws Exception {
		String sql = "";
		// One statement serves every query; each new executeQuery closes the previous result set.
		Statement stt = conn.createStatement();
		ResultSet rs =null;
		if(tables ==null || tables.size() == 0){
			stt.close();
			return;
		}
		Map<String,List<String>> erroMap = Maps.newHashMap();
		Map<String,List<String>> validMap = Maps.newHashMap();
		for (Table t : tables) {
			if (t.getName() == null || t.getName().trim().length() == 0) {
				continue;
			}
			if (t.getFields() == null || t.getFields().size() == 0) {
				continue;
			}
			
			// Both maps are reused across tables, so they are cleared before each one.
			erroMap.clear();
			validMap.clear();
			initEnumValues(t,validMap);
			// Tables without enumerated fields are never queried.
			if(validMap.size()==0){
				continue;
			}
			try {
				Iterator<String> it = validMap.keySet().iterator();
				while(it.hasNext()){
					List<String> temp = Lists.newArrayList();
					String fid = it.next();
					List<String> evalues = validMap.get(fid);
					
					// The column is lower-cased in the query but read back upper-cased, which
					// depends on the database reporting unquoted names in upper case.
					sql = "select distinct " + fid.toLowerCase() + " from " +t.getName(); 
					rs = stt.executeQuery(sql);
					while(rs.next()){
						String value = rs.getString(fid.toUpperCase());
						// NULLs are not reported; e.g. allowed [1, 2] and column values 1, 3 and
						// null record only 3.
						if(value == null || evalues.contains(value)){
							continue;
						}else{
							temp.add(value);
						}
					}
					if(temp.size()>0){
						erroMap.put(fid,temp);
					}
				}
			} catch (Exception e) {
				// A query error closes the statement and is rethrown wrapped, ending the whole
				// check.
				stt.close();
				throw new Exception(e);
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			
			if(!erroMap.isEmpty()){
				// The sql shown is the last query run for this table, not one per failing field.
				sb.append("表："+t.getName()+"   sql  ："+sql+"\n");
				Iterator<String> it = erroMap.keySet().iterator();
				while(it.hasNext()){
					String fid = it.next();
					List<String> value = erroMap.get(fid);
					List<String> evalues = validMap.get(fid);
					sb.append("-----字段 ："+fid.toLowerCase()).append("\n");
					sb.append("             合法值为："+evalues.toString()).append("\n");
					sb.append("             Error  : 表中不合法合字段值为："+value.toString()).append("\n");
				}
			}
		}
		
		if(null != stt)stt.close();
	}
}

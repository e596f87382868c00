/*
 * Writes a DDL or index script for a list of table models to a file. generate creates the parent
 * directories and the file, then process drops tables with blank names and, unless genVir is set,
 * virtual tables. The rest go to DdlGenerator with the DbType parsed from dbtype. process writes
 * the script straight to the writer, so the buffer written in generate's finally block stays
 * empty.
 */
package cn.valbetor.ant.tools.db;

import cn.valbetor.ltts.base.util.EnumUtils;
import cn.valbetor.ltts.frw.model.db.DbType;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.generator.DdlGenerator;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class TableScriptGenerator {
	
	public static void generate(List<Table> tables,String dest,boolean genVir,boolean onlyIndex,boolean haselist,boolean hasedesc,String dbtype,boolean haseCommList) {
		FileWriter writer = null;
		StringBuffer sb = null;
		try {
			File script = new File(dest);
			File parent = script.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			script.createNewFile();
			writer = new FileWriter(script);
			sb = new StringBuffer();
			System.out.println("生成脚本开始...，共"+tables.size() +" 个table。");
			process(tables,writer,sb,genVir,onlyIndex,haselist,hasedesc,dbtype,haseCommList);
			System.out.println("脚本路径："+script.getAbsolutePath());
			System.out.println("生成脚本结束");
		} catch (Exception e) {
			System.out.println("error :发生异常! ");
			System.out.println(e.getLocalizedMessage());
		} finally {
			try {
				if (writer != null) {
					writer.write(sb.toString());
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	private static void process(List<Table> tables,FileWriter writer ,StringBuffer sb,boolean genVir,
			boolean onlyIndex,boolean haselist,boolean hasedesc,String dbtype,boolean haseCommList)throws Exception {
		if(tables ==null || tables.size() == 0){
			return;
		}
		List<Table> ts = Lists.newArrayList();
		for (Table t : tables) {
			// Tables with a blank name are reported by full id and left out.
			if (t.getName() == null || t.getName().trim().length() == 0) {
				System.out.println("表名为空："+ t.getFullId());
				continue;
			}else{
				if(genVir){
					ts.add(t);
				}else{
					if(!t.getVirtual()){
						ts.add(t);
					}
				}
			}
			
		}
		String content = "";
		DbType dbType = EnumUtils.toEnum(DbType.class, dbtype);
		// onlyIndex produces index statements only; otherwise full DDL is built with the
		// description and list flags passed through and the fifth argument fixed to false.
		if(onlyIndex){
			content = DdlGenerator.generateIndex(ts, dbType);
		}else{
			content = DdlGenerator.generateDDL(ts, dbType, hasedesc, haselist, false, haseCommList);
		}
		writer.write(content);
		
	}
	
}

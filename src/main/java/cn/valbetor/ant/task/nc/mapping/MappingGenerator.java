/*
 * Reads a JAXB-bound Mapping of old-to-new values and applies it to loaded Schema models and to
 * database tables. process loads the mapping and groups its items by lower-cased file name and
 * field id through processMappFile. For each Schema whose file name matches, it retypes each
 * mapped RestrictionType as a string sized to its longest new value and rewrites matching
 * enumeration values. For every table field typed by such a restriction it appends an ALTER and a
 * CASE-based UPDATE to two buffers, which createChangeResultFile writes to timestamped files
 * beside the mapping file. The change flag, shared by changeValue and process, decides whether a
 * schema is saved.
 */
package cn.valbetor.ant.task.nc.mapping;

import cn.valbetor.ant.model.AntModelLoader;
import cn.valbetor.common.util.DateUtil;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.dm.SubEnum;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;
import cn.valbetor.ltts.frw.model.util.ModelFile;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.FileUtils;

public class MappingGenerator {

	/**
	 * Built once in the constructor for the Mapping class; if that fails the exception is only
	 * printed and the field stays null.
	 */
	private JAXBContext	context;
	
	/**
	 * Supplies the schema models that process walks and the tables that createAlterSql scans.
	 */
	private AntModelLoader loader;
	
	/**
	 * 直接从mapping获取需要处理的资源文件major，及其中处理的fieldid
	 * @param loader
	 */
	public MappingGenerator(AntModelLoader loader){
		try {
			context = JAXBContext.newInstance(Mapping.class);
			this.loader = loader;
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Each call creates a new marshaller with formatted output on; a JAXB error is printed and
	 * null is returned.
	 */
	public Marshaller getMashaller(){
		Marshaller marshaller = null;
		try { 
	        marshaller = context.createMarshaller(); 
	        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true); 
	      } catch (JAXBException e) {
	    	  e.printStackTrace();
	      } 
		return marshaller;
	}
	
	/**
	 * A fresh unmarshaller per call; a JAXB error is printed and null is returned.
	 */
	public Unmarshaller getUnMarshaller(){
		Unmarshaller ret = null;
		try {
			ret = context.createUnmarshaller();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
	 * The cast to T is unchecked, so the caller's target type must match the unmarshalled root; a
	 * JAXB error yields null.
	 */
	public <T> T load(InputStream input){
		 try {
			return (T)getUnMarshaller().unmarshal(input);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public <T> T load(File file){
		 try {
			return (T)getUnMarshaller().unmarshal(file);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 整合mapping文件内容 maps--filename--fiedlid--List<Item>
	 * @param mappFile
	 * @return
	 */
	public Map<String,Map<String,List<Item>>> processMappFile(File mappFile){
		Map<String,Map<String,List<Item>>> maps = Maps.newHashMap();
		
		Mapping mapp = load(mappFile);
		List<Item> items = mapp.getItems();
		// An empty or absent item list returns null rather than an empty map.
		if(items==null || items.size()==0){
			return null;
		}
		for(Item it : items){
			// File names are lower-cased so they match the lower-cased schema file names in
			// process, while field ids keep their case; e.g. items (Foo.xml, f1) and (foo.xml, f1)
			// end up in one list under "foo.xml" then "f1".
			if(maps.get(it.getFilena().toLowerCase()) == null){
				maps.put(it.getFilena().toLowerCase(), new HashMap<String,List<Item>>());
			}
			
			if(maps.get(it.getFilena().toLowerCase()).get(it.getFieldid()) == null){
				maps.get(it.getFilena().toLowerCase()).put(it.getFieldid(), new ArrayList<Item>());
			}
			
			maps.get(it.getFilena().toLowerCase()).get(it.getFieldid()).add(it);
		}
		
		return maps;
	}
	/**
	 * 1.获取mappFile文件内容
	 * 2.获取资源文件
	 * 3.生成修改及其表字段的sql
	 * @param mapFile
	 */
	public void process(File mapFile){
		// This parse only checks that the mapping loads and has items; processMappFile parses the
		// file again for the grouped view.
		Mapping mapp = load(mapFile);
		if(mapp == null){
			throw new RuntimeException("映射文件无法解析：" + mapFile.getAbsolutePath());
		}
		List<ModelFileAware> mfas = loader.getSourceModels();
		// A null model list, like an empty item list below, returns before any result file is
		// written.
		if(mfas == null){
			System.out.println("----------没有要处理的资源文件------------------------");
			return;
		}
		
		if( mapp.getItems() == null||mapp.getItems().size()==0){
			return;
		}
		
		// Both buffers collect statements across every schema and field and are written once at
		// the end.
		StringBuffer alter_table = new StringBuffer();
		StringBuffer update_sql = new StringBuffer();
		try{
		for(ModelFileAware mfa : mfas){
			// Only Schema models are handled; other model files are skipped.
			if(mfa instanceof Schema){
				ModelFile file = mfa.getModelFile();
				String filena = file.getFileName().toLowerCase();
				try{
					Map<String,Map<String,List<Item>>> maps = processMappFile(mapFile);
					if(maps.get(filena) == null){
						continue;
					}
					// Cleared before the field loop so only replacements made in this schema
					// decide whether it is saved.
					change = false;
					System.out.println("处理文件："+filena);
					Map<String,List<Item>> field_items = maps.get(filena);
					Iterator<String> its = field_items.keySet().iterator();
					while(its.hasNext()){
						String field = its.next();
						//组装fullId Schema 全路径id
						String fullId = mfa.getId()+"."+field;
						RestrictionType res = (RestrictionType)((Schema)mfa).getModel(RestrictionType.class, fullId);
						// Mapped field ids with no matching restriction in this schema are skipped
						// and produce no SQL.
						if(res==null){
							continue;
						}
						List<Item> ims = field_items.get(field);
						// Every mapped restriction becomes a string whose max length is the length
						// of the longest new value; e.g. new values "A01" and "B1" give 3.
						res.setBaseType("string");
						int maxLength = 0;
						for(Item it : ims){
							maxLength = Math.max(maxLength, it.getNewValue().length());
						}
						res.setMaxLength(maxLength);
						// Enumeration values are rewritten before the SQL is built; the SQL itself
						// is built from the item list.
						processEnumValue(res, ims);
						createAlterSql(res,ims,alter_table,update_sql);
					}
					// A schema is saved only when it is writable and at least one enumeration
					// value was replaced; the type and length changes alone do not cause a save.
					if(!mfa.getModelFile().isReadonly()&&change){
						ModelFactoryUtil.xcm.save(mfa, mfa.getModelFile().getOutputStream());
					}
				}catch(Exception e){
					// A failure in one schema is printed and the loop continues with the next one.
					System.out.println("error:"+ e.getMessage());
				}finally{
					// Reset even after a failure so a half-processed schema cannot make the next
					// one be saved.
					change = false;
				}
			}
		}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		
		// Result files are written even when no statement was produced, giving empty SQL files.
		createChangeResultFile(mapFile,alter_table,update_sql);
	}
	
	/**
	 * Set by changeValue and read by process; as instance state, one generator should not run
	 * process on two threads at once.
	 */
	private boolean change = false;
	/**
	 * 生成修改的sql
	 * @param res
	 * @param ims
	 * @param alter_table
	 * @param update_sql
	 */
	private void createAlterSql(RestrictionType res,List<Item> ims,StringBuffer alter_table,StringBuffer update_sql){
		// Scans every table field for a type equal to the restriction's full id and writes one
		// ALTER and one UPDATE per match.
		List<Table> tables = loader.getSourceTables();
		// Without source tables no SQL is produced for this restriction.
		if(tables==null ||tables.size()==0){
			return;
		}else{
			for(Table t : tables){
				List<Field> fields = t.getFields();
				if(fields==null||fields.size()==0){
					continue;
				}
				for(Field field : fields){
					// The field's declared type must equal the restriction's full id exactly for a
					// match.
					if(field.getType().equals(res.getFullId())){
						// The column type comes from TYPE_MAPPING on the base type, which process
						// has set to string, so it is varchar2; e.g. max length 3, table t, field
						// code gives "alter table T modify CODE varchar2(3);".
						alter_table.append("alter table " + t.getName().toUpperCase()+ " modify "
								+ field.getId().toUpperCase() + " "+TYPE_MAPPING.get(res.getBaseType())
								+ "(" + res.getMaxLength() + ");");
						alter_table.append("\n");
						// One update per field maps every old value at once, so a new value that
						// is another item's old value is not mapped again; values are quoted as
						// string literals.
						update_sql.append("update " +t.getName().toUpperCase() + " set " +
								field.getId().toUpperCase() + " = case " + field.getId().toUpperCase());
						for(Item it : ims){
							// E.g. items 1 to A01 and 2 to B1 give " when '1' then 'A01' when '2'
							// then 'B1'".
							update_sql.append(" when " + quote(it.getValue()) + " then " + quote(it.getNewValue()));
						}
						// The else branch keeps any value not in the mapping unchanged.
						update_sql.append(" else " + field.getId().toUpperCase() + " end;");
						update_sql.append("\n");
					}
				}
			}
		}
	}
	
	/**
	 * Doubles each single quote before wrapping, so a'b becomes 'a''b'.
	 */
	private static String quote(String value){
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * 修改Restriction enumeration的值
	 * @param res
	 * @param ims
	 */
	private void processEnumValue(RestrictionType res,List<Item> ims){
		List<Enumeration> enums = res.getEnumerations();
		// A restriction without top-level enumerations is left alone, and its sub-enums are not
		// touched either.
		if(enums==null || enums.size()==0){
			return;
		}
		System.out.println(res.getId()+":");
		changeValue(enums,ims);
		
		if(res.getSubenums() == null || res.getSubenums().size()==0){
			return;
		}
		List<SubEnum> ses = res.getSubenums();
		for(SubEnum se : ses){
			// Sub-enums with no enumerations are skipped; the rest get the same replacement as the
			// top-level list.
			if(se.getEnumerations() == null || se.getEnumerations().size()<=0){
				continue;
			}
			changeValue(se.getEnumerations(),ims);
		}
	}
	/**
	 * Each value is compared only against the old values as they stood before this call; the
	 * first match is replaced and marks the file as changed.
	 */
	private void changeValue(List<Enumeration> enums,List<Item> ims){
		for(Enumeration e : enums){
			for(Item it : ims){
				if(e.getValue().equals(it.getValue())){
					System.out.println("=======" +e.getId()+ ": oldvalue=" +e.getValue()+" newValue="+it.getNewValue() );
					e.setValue(it.getNewValue());
					change = true;
					// With duplicate old values among the items, only the first item's new value
					// is applied.
					break;
				}
			}
		}
	}
	
	private void createChangeResultFile(File mapFile,StringBuffer alter_table,StringBuffer update_sql){
		try {
			File parent = mapFile.getParentFile();
			
			// Spaces in the current time become underscores so it can sit in a file name; both
			// files share the suffix so a pair from one run can be matched.
			String suffix = DateUtil.getCurTime().toString().replace(" ", "_");
			File alterFile = new File(parent,"alter_table-"+suffix+".sql");
			if(!alterFile.exists()){
				alterFile.createNewFile();
			}
			
			File updateFile = new File(parent,"update_table-"+suffix+".sql");
			if(!updateFile.exists()){
				updateFile.createNewFile();
			}
			
			// writeStringToFile replaces any existing content of a file with the same name.
			FileUtils.writeStringToFile(alterFile, alter_table.toString(), "UTF-8");
			FileUtils.writeStringToFile(updateFile, update_sql.toString(), "UTF-8");
			
			System.out.println("=========生成修 alter_table 文件："+alterFile.getAbsolutePath());
			System.out.println("=========生成修 update_sql 文件："+updateFile.getAbsolutePath());
			
		} catch (FileNotFoundException e) {
			// Write errors are only printed, so the caller gets no failure signal.
			System.out.println("error:"+e.getMessage());
		} catch (IOException e) {
			System.out.println("error:"+e.getMessage());
		}
	}
	
	
	/**
	 * Maps model base type names to SQL column types; createAlterSql looks up the restriction's
	 * base type here.
	 */
	public static Map<String,String> TYPE_MAPPING = Maps.newHashMap();
	/**
	 * Length suffixes per base type, kept with their parentheses, e.g. amount gives "(20,2)".
	 */
	public static Map<String,String> LENGTH_MAPPING = Maps.newHashMap();
	static{
			TYPE_MAPPING.put("fixString", "char");
			TYPE_MAPPING.put("dateString", "varchar2");
			TYPE_MAPPING.put("string", "varchar2");
			TYPE_MAPPING.put("boolean", "char");
			TYPE_MAPPING.put("int", "integer");
			TYPE_MAPPING.put("integer", "integer");
			TYPE_MAPPING.put("long", "bigint");
			TYPE_MAPPING.put("dataTime", "date");
			TYPE_MAPPING.put("date", "date");
			TYPE_MAPPING.put("timestamp", "timestamp");
			TYPE_MAPPING.put("time", "date");
			TYPE_MAPPING.put("decimal", "number");
			TYPE_MAPPING.put("amount", "number");
			TYPE_MAPPING.put("schema", "varchar2");
			
			LENGTH_MAPPING.put("dateString", "(8)");
			LENGTH_MAPPING.put("schema", "(255)");
			LENGTH_MAPPING.put("boolean", "(1)");
			LENGTH_MAPPING.put("amount", "(20,2)");
		}
}

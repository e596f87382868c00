/*
 * Indexes loaded model objects so that references between them can be resolved by type and id.
 * addCache routes each model by its class: schemas add their element types, tables and dictionary
 * elements; service types add their services; every other model is stored under its class name and
 * id. getRefModelById reads back from the same maps. The constructor changes process-wide
 * settings, so table lookups made later by the model framework go to this instance's tableByName.
 * A duplicate id stops loading with a RuntimeException, while a duplicate table name is only
 * reported.
 */
package cn.valbetor.ant.model;

import cn.valbetor.ltts.frw.model.ModelFactory;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModelObjectCreator;
import cn.valbetor.ltts.frw.model.component.ComponentSchema;
import cn.valbetor.ltts.frw.model.component.ComponentService;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.db.TableFinder;
import cn.valbetor.ltts.frw.model.dm.Element;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.dm.SimpleTypeModelFactory;
import cn.valbetor.ltts.frw.model.dm.internal.DefaultComplexType;
import cn.valbetor.ltts.frw.model.sql.SqlGroup;
import cn.valbetor.ltts.frw.model.tran.service.Service;
import cn.valbetor.ltts.frw.model.tran.service.ServiceType;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;
import cn.valbetor.ltts.frw.model.util.ModelFile;
import cn.valbetor.ltts.frw.model.util.ModelUtil;
import cn.valbetor.ltts.frw.model.util.XmlConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建立模型关系模型
 * 
 * 
 */
public abstract class  ModelRalationSearcher implements IModelRalationSearcher {
	
    private Map<String, Object> ref_top_modelById = new HashMap<String, Object>();
    private Map<String, Object> ref_top_nsqlById = new HashMap<String, Object>();
    private Map<String, Object> ref_elementTypeById = new HashMap<String, Object>();
    private Map<String, Object> ref_elementById = new HashMap<String, Object>();
    private Map<String, Object> ref_serviceById = new HashMap<String, Object>();
    
    /**
     * Keyed by lower-cased table name, so lookups through the TableFinder ignore case. clear
     * leaves this map untouched.
     */
    private Map<String,Table> tableByName=new HashMap<String, Table>();
    
    public ModelRalationSearcher() {
        // These static settings apply to every model load in the JVM, not only to this instance.
        XmlConfigManager.autoFirePropertyChangeEvent=true;
        XmlConfigManager.setLazyResolveModelRelation(true);
        XmlConfigManager.isSchemaValidate=false;
        
 
        //代理模型生成类
        AntProxyModelObjectCreator.ModelObjectPartnerClass=AntModelObjectPartner.class;
        // Replaces the global creator, so models created from now on come from
        // AntProxyModelObjectCreator, with AntModelObjectPartner as the partner class.
        ModelObjectCreator.instance = new AntProxyModelObjectCreator();
        
        ModelFactoryUtil.setModelFactoryByModel(new ModelFactoryUtil.ModelFactoryByModel(){

            public TableFinder getModelFactory(Object model) {
                return new TableFinder(){
                    public Table findTableByName(String tableName) {
                        if(tableName!=null){
                            tableName=tableName.toLowerCase();
                        }
                        return tableByName.get(tableName);
                    }
                };
            }
            
            // Reports every file id as unique, so duplicates are caught only by addCache.
            public boolean isFileIDUnique(Class<?> type, String fileId) {
               return true;
            }
        });
    }
	

    /**
     * The checks run in this order and the first match wins, so a type that is both SqlGroup and
     * ModelFileAware lands in the SqlGroup map. A type that matches none of them gives null.
     */
    private Map<String, Object> getMap(Class<?> type) {
        if (SqlGroup.class.isAssignableFrom(type)) {
            return ref_top_nsqlById;
        } else if (ElementType.class.isAssignableFrom(type)) {
            return ref_elementTypeById;
        } else if (Element.class.isAssignableFrom(type)){
            return ref_elementById;
        } else if (Service.class.isAssignableFrom(type)) {
            return ref_serviceById;
        } else if (ModelFileAware.class.isAssignableFrom(type)) {
            System.out.println("type.getSimpleName="+type.getSimpleName());
        	return ref_top_modelById;
        }
        return null;
    }

    /**
     * Simple types from SimpleTypeModelFactory come first. For a ModelFileAware type, the key is
     * the simple name of ModelUtil.getOriginalClass(type), a dash and the id, matching how
     * addCache stores models: type Foo with id bar is looked up as Foo-bar. Any other type uses
     * modelId as given, so the caller must pass the full id that was stored.
     */
    public Object getRefModelById(Class<?> type, String modelId) {
        Object t = SimpleTypeModelFactory.INSTANCE.getModel(type, modelId);
        if (t != null) {
            return t;
        }
        if(ModelFileAware.class.isAssignableFrom(type)){
        	String key=ModelUtil.getOriginalClass(type).getSimpleName() + "-" + modelId;
        	return getMap(type).get(key);
        }
        return getMap(type).get(modelId);
    }
    
    /**
     * A missing or blank name is reported and skipped. A repeated name is reported but still
     * replaces the earlier table, so the last table added wins lookups.
     */
    public void addTable(ModelFile modelFile,Table table){
        String tableName=table.getName();
        if(tableName!=null){
            tableName=tableName.toLowerCase();
        }
        if(tableName==null || tableName.trim().length()==0){
        	System.err.println(modelFile.getFullPath() + "  " + table.getId() +",表名为空");
        } else {
            Table otherTable=tableByName.get(tableName);
            if(otherTable!=null){
            	System.err.print(modelFile.getFullPath() + "  " + tableName+",表名重复,与");
            	System.err.println(ModelUtils.getTopModel(otherTable).getModelFile().getFullPath());
            }
            tableByName.put(tableName, table);
        } 
    }
 
    /**
     * ComponentService entries are not indexed at all. A Table is indexed by name as well as by
     * full id. The name is written first, so a table whose full id is a duplicate is already in
     * tableByName when the exception is thrown.
     */
    public void addElementType(ModelFile modelFile,ElementType e){
        if(e instanceof ComponentService){
            return;
        }
        if(e instanceof Table){
            Table table=(Table)e;
            addTable(modelFile, table);
        }
        String key=e.getFullId();
        if(ref_elementTypeById.get(key) != null){
 
        	System.err.println(modelFile.getFullPath() + "  " + e.getFullId() + ",内部定义重复");
            throw new RuntimeException(modelFile.getFullPath() + ",定义重复：" + key);
        }
        ref_elementTypeById.put(key, e);
    }
    
    /**
     * A schema or component schema is not stored itself. All its element types are indexed first,
     * then the elements of each complex type marked as a dictionary, and the method returns. A
     * ServiceType indexes its services and is then stored, like any other model, under class name
     * and id in the map that getMap picks.
     */
    public void addCache(ModelFileAware model) {
		if (model instanceof Schema || model instanceof ComponentSchema) {
		    List<ElementType> es=((ModelFactory)model).getModels(ElementType.class);
		    for(ElementType e:es){
		    	addElementType(model.getModelFile(), e);
		    }
			if (es != null && es.size() > 0) {
				for (ElementType et : es) {
					if (et instanceof DefaultComplexType) {
						DefaultComplexType dct = (DefaultComplexType) et;
						if (dct.getDict() != null && dct.getDict()) {
							addElement(model.getModelFile(), dct);
						}
					}
				}
			}
            return;
        }else if(model instanceof ServiceType){
        	ServiceType type =(ServiceType) model;
        	addService(type);
        }
		String key = ModelUtil.getOriginalClass(model.getClass()).getSimpleName() + "-" + model.getId();
		Map<String, Object> map = getMap(model.getClass());
		Object otherModel = map.get(key);
		// A second definition with the same class and id stops the load; both file paths are
		// printed first.
		if(otherModel!=null){
            System.err.print(model.getModelFile().getFullPath() + " 与  ");
			System.err.println(ModelUtils.getTopModel(otherModel).getModelFile().getFullPath() +" 定义重复");
			throw new RuntimeException(model.getModelFile().getFullPath() + ",定义重复：" + model.getId());
 
   		}
		map.put(key, model);
		
	}

	private void addService(ServiceType type) {
		String path = type.getModelFile().getFullPath();
		List<Service> services = type.getServices();
		if (services != null && services.size() > 0) {
			for (Service service : services) {
				String key = service.getFullId();
				if (ref_serviceById.get(key) != null) {
					System.err.println(path + "  " + key + ",内部定义重复");
					throw new RuntimeException(path + ",定义重复：" + key);
				}
				ref_serviceById.put(service.getFullId(), service);
			}
		}
		
	}

    /**
     * Indexes every element of a dictionary type by full id; a full id repeated across dictionary
     * types throws.
     */
    private void addElement(ModelFile modelFile,
                            DefaultComplexType dct) {
    	String path = modelFile.getFullPath();
		if (dct.getAllElements() != null && dct.getAllElements().size() > 0) {
			String key = null;
			for (Element ele : dct.getAllElements()) {
				key = ele.getFullId();
				if (ref_elementById.get(key) != null) {
					System.err.println(path + "  " + ele.getFullId() + ",内部定义重复");
					throw new RuntimeException(path + ",定义重复：" + key);
				}
				ref_elementById.put(key, ele);
			}
		}
	}


	/**
	 * Empties the five id maps so that models can be indexed again. The table-name index and the
	 * global settings made in the constructor stay as they are.
	 */
	public void clear() {
    	ref_elementTypeById.clear();
    	ref_top_modelById.clear();
    	ref_top_nsqlById.clear();
    	ref_elementById.clear();
    	ref_serviceById.clear();
	}

}

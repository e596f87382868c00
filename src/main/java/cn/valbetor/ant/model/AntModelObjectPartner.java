/*
 * Resolves a model's relation properties on demand. For a field annotated with ModelRelation, it
 * reads the id or id array stored in the sibling field named by the annotation's propertyName,
 * then looks each id up through the shared static AntModelLoader. A partner is bound to one source
 * object with setSource. getRelation works on that object and switches lazy relation resolution
 * off in XmlConfigManager for the duration of the lookup. Sibling field lookups are memoized in
 * AntCache.
 */
package cn.valbetor.ant.model;

import cn.valbetor.ltts.base.frw.model.util.ModelPropertyDescriptor;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.util.ModelObjectLocator;
import cn.valbetor.ltts.frw.model.util.ModelObjectPartner;
import cn.valbetor.ltts.frw.model.util.XmlConfigManager;
import cn.valbetor.ltts.lang.Symbol;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

public class AntModelObjectPartner implements ModelObjectPartner {
	private Object source ;
	private ModelObjectLocator locator = new ModelObjectLocator();

	/**
	 * Static, so all partners share one loader. getModelRelation dereferences it, so it has to be
	 * set before any relation is resolved.
	 */
	public static AntModelLoader loader ;

	public static void setModelLoader(AntModelLoader loader){
		AntModelObjectPartner.loader=loader;
	}

	@Override
	public ModelObjectLocator getLocator() {
		return locator;
	}
	@Override
	public synchronized Object getRelation(ModelPropertyDescriptor field) throws Exception {
		XmlConfigManager.setLazyResolveModelRelation(false);
		try{
			return getModelRelation(getSource(), field.getField().getDeclaringClass(), field.getField());
		}finally{
			XmlConfigManager.setLazyResolveModelRelation(true);
		}
	}

	@Override
	public Object getSource() {
		// Throws rather than returning null, so a partner used before setSource fails at this
		// point.
		if(source==null){
			throw new IllegalArgumentException("source is null!");
		}

		return source;
	}

	@Override
	public void setSource(Object source) {
		this.source = source;
	}


	/**
	 * Memoized under the class name plus the field's hash code. AntCache stores no failures and
	 * wraps them in RuntimeException, so a missing sibling field surfaces as a RuntimeException
	 * and is looked up again on the next call.
	 */
	private Field getRelationField(final Field field, final Class<?> clazz) throws SecurityException, NoSuchFieldException{
		AntCache.CacheFunction<Field> f = new AntCache.CacheFunction<Field>(){
			@Override
			public String getKey() {
				return "getRelationField" + clazz.getName() +"-" + field.hashCode() ;
			}
			@Override
			public Field call() throws SecurityException, NoSuchFieldException {
				return _getRelationField(field, clazz);
			}
		};
		return AntCache.execute(f);
	}

	private Field _getRelationField(Field field, Class<?> clazz) throws SecurityException, NoSuchFieldException{
		ModelRelation mr = field.getAnnotation(ModelRelation.class);

		String fieldName = mr.propertyName();

		// Searches only fields declared by clazz itself, not its superclasses.
		Field f = clazz.getDeclaredField(fieldName);
		return f;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object getModelRelation(Object model,Class<?> clazz, Field field)throws Exception{
		Field f = getRelationField(field, clazz);

		f.setAccessible(true);
		Object relationId = f.get(model);
		if (relationId==null){
			return null;
		}
		// When both the stored ids and the field are arrays, each id is looked up by the field's
		// component type, and unresolved ids leave null slots. Example: ids {a, b} with only a
		// found give [A, null]. If no id resolves, the whole result is null.
		if (relationId.getClass().isArray() && field.getType().isArray() ){
			Object subModel = Array.newInstance(field.getType().getComponentType(), Array.getLength(relationId));
			boolean empty = true;
			for (int i = 0; i < Array.getLength(relationId); i++){
				Class type = field.getType().getComponentType();
				String modelId =(String) Array.get(relationId, i);
				Object sub = loader.getRefModelById(type, modelId);
				if(sub!=null) {
					empty = false;
				}
				Array.set(subModel, i, sub);
			}
			if (empty) subModel = null;

			return subModel;
		}else{
			// Otherwise the stored value has to be a single String id, or the cast fails.
			Object cacheModel = loader.getRefModelById(field.getType(), (String) relationId);
			return cacheModel;
		}
	}

	public Map<Symbol, Object> getData() {
		return null;
	}

}

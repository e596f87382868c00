/*
 * Reflection helpers. Any exception is printed and null is returned instead of an exception being
 * thrown, so callers must treat null as failure.
 */
package cn.valbetor.ant.model;

import java.lang.reflect.Field;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;

public class Reflect2 {

    public static <T> T invokeConstructor(Class<T> cls,Object... args){
        try {
            return ConstructorUtils.invokeConstructor(cls, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @SuppressWarnings("rawtypes")
    public static Field getDeclaredField(Class cls,String name){
        try {
            Field field=cls.getDeclaredField(name);
            return field;
        } catch (Exception e) {
            if(cls.getSuperclass()==Object.class){
                return null;
            }
            return getDeclaredField(cls.getSuperclass(),name);
        }
    }
    
    @SuppressWarnings("rawtypes")
    public static Class getType(String propName,Object bean){
        try {
            return PropertyUtils.getPropertyType(bean, propName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } 
    }
    
    /**
     * The name may be a nested path such as a.b, which PropertyUtils resolves through getters.
     */
    public static Object getValue(String propName,Object bean){
        try {
            return PropertyUtils.getNestedProperty(bean, propName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
}

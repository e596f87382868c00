/*
 * Helpers for model loading: a file-name filter, and a lookup of the root model that owns an
 * object.
 */
package cn.valbetor.ant.model;

import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.util.ObjectPathUtil;

public class ModelUtils {
    
    /**
     * True only for names that end in .xml but not in dev.xml, pom.xml, .page.xml or build.xml.
     * Because this is suffix matching, mydev.xml is excluded too, while a.page2.xml passes.
     */
    public static boolean needPro(String name){
        if (!name.endsWith(".xml")) {
            return false;
        }
        if(name.endsWith("dev.xml")){
            return false;
        }
        if(name.endsWith("pom.xml")){
            return false;
        }
        if(name.endsWith(".page.xml")){
            return false;
        }
        if(name.endsWith("build.xml")){
            return false;
        }
        return true;
    }

    /**
     * Prints the stack trace and returns null when the root cannot be found or is not
     * ModelFileAware.
     */
    public static ModelFileAware getTopModel(Object model) {
        try {
            return (ModelFileAware)ObjectPathUtil.getRootObjByModel(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Mutable holder for one project of the application's documentation: an id, the path to its
 * preface .man file and its sub-modules.
 */
package cn.valbetor.ant.task.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * One project of the application's ZDOC: its preface and its sub-modules.
 */
public class AssistModuleModel {
    private String id;
    private String lttsPrefaceManPath;
    /**
     * Starts as an empty list, so callers can add sub-modules without calling setSubModules first.
     */
    private List<AssistSubModuleModel> subModules = new ArrayList<AssistSubModuleModel>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLttsPrefaceManPath() {
        return lttsPrefaceManPath;
    }

    public void setLttsPrefaceManPath(String lttsPrefaceManPath) {
        this.lttsPrefaceManPath = lttsPrefaceManPath;
    }

    public List<AssistSubModuleModel> getSubModules() {
        return subModules;
    }

    /**
     * Stores the caller's list itself, so later changes through either reference are shared.
     */
    public void setSubModules(List<AssistSubModuleModel> subModules) {
        this.subModules = subModules;
    }
}

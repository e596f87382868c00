/*
 * Looks up referenced models by type and id, and registers loaded models.
 */
package cn.valbetor.ant.model;

import cn.valbetor.ltts.frw.model.ModelFileAware;

public interface IModelRalationSearcher {

    Object getRefModelById(Class<?> type, String modelId);
    
    void addCache(ModelFileAware model);
    
}

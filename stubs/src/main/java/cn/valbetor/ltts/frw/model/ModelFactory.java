/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model;

import java.util.List;

public interface ModelFactory {

	<T> List<T> getModels(Class<T> type);

	<T> T getModel(Class<T> type, Object id);
}

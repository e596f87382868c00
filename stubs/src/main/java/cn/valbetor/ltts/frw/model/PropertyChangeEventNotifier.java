/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model;

import java.beans.PropertyChangeListener;

public interface PropertyChangeEventNotifier {

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	PropertyChangeListener[] getPropertyChangeListeners();
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.component;

import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.dm.ElementType;

public class ComponentService extends AbstractModelObject implements ElementType {
}

/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

import cn.valbetor.ltts.frw.model.ModelObject;

/** A type that fields and elements name: simple, restriction, complex types and tables. */
public interface ElementType extends ModelObject {

	String getFullId();
}

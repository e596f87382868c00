/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

import cn.valbetor.ltts.frw.model.AbstractModelObject;

/** A built-in type such as string or decimal; SimpleTypeModelFactory holds them. */
public class SimpleType extends AbstractModelObject implements ElementType {
}

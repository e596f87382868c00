/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.dm;

/** Something typed by an element type: a table field or a data interface field. */
public interface ElementEx {

	ElementType getTypeObj();
}

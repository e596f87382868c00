/*
 * Output formats for converting the documentation; AppDocTask asks for html and pdf.
 */
package cn.valbetor.ant.task.doc;

public enum DocType {
	pdf,
	html,
	rtf
}

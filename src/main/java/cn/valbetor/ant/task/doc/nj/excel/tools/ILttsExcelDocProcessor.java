/*
 * Contract for turning model lists, or separate table, field and enum lists, into an HSSF workbook
 * for a file.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import java.io.File;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface ILttsExcelDocProcessor<T> {
	public HSSFWorkbook process(List<T> models, File file);

	public HSSFWorkbook process(List<T> tables, List<T> fields, List<T> enums,  File file);
	
	
}

/*
 * Builds an Excel workbook that documents a list of transactions: an index sheet lists each
 * transaction's name and id in two side-by-side column pairs, and each distinct transaction name
 * gets a detail sheet with its header data and its input, output and property field tables.
 * process lays out the index, then createrTransDetail fills the detail sheets, then createLink
 * ties index id cells to those sheets, and the inherited writeFile saves the book to the given
 * path. That order matters because createLink finds each target by looking up a sheet under the
 * name the detail step gave it. processField walks nested field groups recursively, appending rows
 * to a shared contents list that the inherited createRow writes out in list order.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceElement;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceField;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceFields;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Fills the generic processor for FlowTransactionConf lists; the style constants, getLongname,
 * createLink, createRow and writeFile used below are inherited from AbstractExcelProcessor.
 */
public class TransExcelProcessor extends AbstractExcelProcessor<FlowTransactionConf> {
	
	/**
	 * One level of indentation, eight spaces, that processField adds for each level of field-group
	 * nesting.
	 */
	private final static String SUOJIN = "        ";
	
	/**
	 * Connector drawn between the indentation and the id of a nested field.
	 */
	private final static String line = "└------------";
	
	@Override
	public HSSFWorkbook process(List<FlowTransactionConf> models,File fileName) {
		try{
			HSSFWorkbook book = new HSSFWorkbook();
			// The sheet name is the file name up to its first dot; a name with no dot makes
			// indexOf return -1 and substring throws, which the catch below prints and throws on.
			String name = fileName.getName().substring(0, fileName.getName().indexOf("."));
			HSSFSheet overView = book.createSheet(name+"交易总览");
			short s = HSSFCellStyle.BORDER_THIN;
			HSSFFont font = book.createFont();//字体
			font.setUnderline(UNDERLINE);
			font.setColor(HSSFColor.BLUE.index);
			HSSFFont font2 = book.createFont();//字体
			font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			// style is a plain bordered cell, style3 is bordered with a grey fill for headers, and
			// style2 is bordered with the underlined blue font for the id cells that createLink
			// later points at detail sheets.
			HSSFCellStyle style = book.createCellStyle();//单元格样式
			style.setBorderLeft(s);
			style.setBorderBottom(s);
			style.setBorderRight(s);
			style.setBorderTop(s);
			HSSFCellStyle style3 = book.createCellStyle();//单元格样式
			style3.setBorderLeft(s);
			style3.setBorderBottom(s);
			style3.setBorderRight(s);
			style3.setBorderTop(s);
			style3.setFillPattern(FILLPATTERN);
			style3.setFillForegroundColor(FGC_GREY_25);
			HSSFCellStyle style2 = book.createCellStyle();//单元格样式
			style2.setBorderLeft(s);
			style2.setBorderBottom(s);
			style2.setBorderRight(s);
			style2.setBorderTop(s);
			style2.setFont(font);
			
			// The name and code headings repeat because the index shows two halves of the list
			// next to each other.
			HSSFRow title = overView.createRow(0);
			HSSFCell t_cell1 = title.createCell(0);
			t_cell1.setCellValue("交易名称");
			t_cell1.setCellStyle(style3);
			
			HSSFCell t_cell2 = title.createCell(1);
			t_cell2.setCellValue("交易码");
			t_cell2.setCellStyle(style3);
			
			HSSFCell t_cell3 = title.createCell(2);
			t_cell3.setCellValue("交易名称");
			t_cell3.setCellStyle(style3);
			
			HSSFCell t_cell4 = title.createCell(3);
			t_cell4.setCellValue("交易码");
			t_cell4.setCellStyle(style3);
			
			// Row 1 is left empty under the headings; since every data row is created at
			// getLastRowNum()+1, data starts at row 2.
			HSSFRow blank = overView.createRow(overView.getLastRowNum()+1);
			blank.createCell(0);
			blank.createCell(1);
			blank.createCell(2);
			blank.createCell(3);
			
			// The first half gets the extra item when the count is odd: with 5 models trans1 holds
			// indices 0 to 2 and trans2 holds 3 and 4, so the last index row has only left-hand
			// values.
			List<FlowTransactionConf> trans1 = models.subList(0, models.size()/2+models.size()%2);
			List<FlowTransactionConf> trans2 = null;
			// For zero or one model trans2 stays null, and the checks below leave every right-hand
			// cell empty.
			if(models.size() > 1){
				trans2 = models.subList(models.size()/2+models.size()%2, models.size());
			}
			
			for(int i = 0; i< trans1.size(); i++){
				if(i%20 == 0){
					blank.createCell(0);
					blank.createCell(1);
					blank.createCell(2);
					blank.createCell(3);
				}
				FlowTransactionConf ftc = trans1.get(i);
				HSSFRow row = overView.createRow(overView.getLastRowNum()+1);
				HSSFCell cellName1 = row.createCell(0);
				// The cell text is the same getLongname result used as the detail sheet's name,
				// which is what lets createLink find the sheet from this cell.
				cellName1.setCellValue(getLongname(ftc.getLongname()));
				cellName1.setCellStyle(style);
				HSSFCell cellLname2 = row.createCell(1);
				cellLname2.setCellValue(ftc.getId());
				cellLname2.setCellStyle(style2);
				
				// The right-hand cells are created and styled even with no partner transaction, so
				// every data row keeps four bordered cells.
				HSSFCell cellName3 = row.createCell(2);
				cellName3.setCellStyle(style);
				if(trans2 != null && i <= trans2.size()-1){
					cellName3.setCellValue(getLongname(trans2.get(i).getLongname()));
				}
				HSSFCell cellLname4 = row.createCell(3);
				cellLname4.setCellStyle(style2);
				if(trans2 != null && i <= trans2.size()-1){
					cellLname4.setCellValue(trans2.get(i).getId());
				}
			}
			// Column widths are fitted only after all values are in place, since autoSizeColumn
			// measures existing content.
			overView.autoSizeColumn(0);
			overView.autoSizeColumn(1);
			overView.autoSizeColumn(2);
			overView.autoSizeColumn(3);
			
			// Detail sheets must exist before createLink runs, because it resolves targets with
			// book.getSheet.
			createrTransDetail(book,models);
			createLink(book, overView);
			writeFile(fileName.getAbsolutePath(), book);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// The workbook is written to disk by writeFile and never returned; callers get null, and
		// a failure is thrown on.
		return null;
	}
	
	/**
	 * Scans every index row; for each non-empty name cell in column 0 or 2 whose trimmed text
	 * names an existing sheet, hands the id cell beside it, its text and that sheet to the
	 * inherited createLink.
	 */
	private  void createLink(HSSFWorkbook book,HSSFSheet overView){
		int rows = overView.getLastRowNum();
		String sheetName1 = null;
		// Rows 0 and 1 are scanned too; the empty cells of row 1 give empty text and are skipped,
		// and a heading only matches if a detail sheet carries that exact name.
		for(int j = 0; j<= rows; j++){
			HSSFRow row = overView.getRow(j);
			if(row != null){
				HSSFCell cell0 = row.getCell(0);
				HSSFCell cell1 = row.getCell(1);
				HSSFCell cell2 = row.getCell(2);
				HSSFCell cell3 = row.getCell(3);
				if(cell0 != null && cell0.getStringCellValue() != null && cell0.getStringCellValue().trim().length() > 0){
					sheetName1 = cell0.getStringCellValue().trim();
					// The lookup uses the trimmed text, so a sheet is found only when the name
					// given to createSheet has no surrounding spaces.
					HSSFSheet desctSheet = book.getSheet(sheetName1);
					if(desctSheet != null){
						createLink(cell1, cell1.getStringCellValue(),desctSheet,3);
					}
				}
				if(cell2 != null && cell2.getStringCellValue() != null && cell2.getStringCellValue().trim().length() > 0){
					sheetName1 = cell2.getStringCellValue().trim();
					HSSFSheet desctSheet = book.getSheet(sheetName1);
					if(desctSheet != null){
						createLink(cell3, cell3.getStringCellValue(),desctSheet,3);
					}
				}
			}
		}
	}
	
	/**
	 * Builds one detail sheet per transaction by collecting every row as HSSFCellModel arrays in
	 * contents and writing them in one createRow call at the end.
	 */
	private  void createrTransDetail(HSSFWorkbook book ,List<FlowTransactionConf> models) {
		for(FlowTransactionConf st : models){
			// Transactions whose display name already has a sheet are skipped, so with duplicate
			// names only the first gets a detail sheet.
			if(book.getSheet(getLongname(st.getLongname())) != null){
				continue;
			}
			HSSFSheet transSheet = book.createSheet(getLongname(st.getLongname()));
			List<HSSFCellModel[]> contents = new ArrayList<HSSFCellModel[]>();
			// First header row: name, id and category; st.getKind() must be non-null or this
			// throws.
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("交易中文名：", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel(st.getLongname(), ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel("交易ID：", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel(st.getId(), ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel("业务类别：", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel(st.getKind().getLongname(), ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY)
			});
			// The error service name falls back to the text NULL when none is set, and the other
			// cells are filled with NULL to keep six columns.
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("交易异常处理服务：", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel(st.getErrorService() == null ? "NULL" : st.getErrorService().getServiceName(), ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_BLUE_GREY)
			});
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("输入接口：", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25)
			});
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("字段码", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("类    型", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("字    典", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("固定值", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25)
			});
			
			// The data interface, its input part and its element list must all be non-null for
			// this loop; the output and property loops below have the same requirement.
			List<DataInterfaceElement> input = st.getDataInterface().getInput().getElements();
			for(DataInterfaceElement ele : input){
				processField(transSheet, ele,  contents,null);
			}
			
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("输出接口：", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25)
			});
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("字段名", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("类    型", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("字    典", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("固定值", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25)
			});
			List<DataInterfaceElement> out = st.getDataInterface().getOutput().getElements();
			for(DataInterfaceElement ele : out){
				processField(transSheet, ele,  contents,null);
			}
			
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("属性接口：", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25)
			});
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel("字段名", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("类    型", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("字    典", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25),
					new HSSFCellModel("固定值", ALIGN_LEFT, FILLPATTERN,FGC_GREY_25)
			});
			List<DataInterfaceElement> prop = st.getDataInterface().getProperty().getElements();
			for(DataInterfaceElement ele : prop){
				processField(transSheet, ele,  contents,null);
			}
			
			// Rows land on the sheet in contents order, so the section and heading rows above each
			// field group come out directly above it.
			createRow(contents,transSheet);
			transSheet.autoSizeColumn(0);
			transSheet.autoSizeColumn(1);
			transSheet.autoSizeColumn(2);
			transSheet.autoSizeColumn(3);
			transSheet.autoSizeColumn(4);
			transSheet.autoSizeColumn(5);
		}
		
	}
	
	/**
	 * Appends one row for a plain field, or a two-cell row for a group followed by rows for all
	 * its children, with suoJin null at the top level.
	 */
	private  void processField(HSSFSheet sheet,DataInterfaceElement ele,List<HSSFCellModel[]> contents,String suoJin){
		if(ele instanceof DataInterfaceField){
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel(suoJin == null ? ele.getId() : suoJin+line+ele.getId(),ALIGN_LEFT,null,null),
					new HSSFCellModel(ele.getLongname(),ALIGN_LEFT,null),
					new HSSFCellModel(ele.getType(),ALIGN_LEFT,null),
					new HSSFCellModel(ele.getRef(),ALIGN_LEFT,null),
					new HSSFCellModel(ele.getDefaultValue(),ALIGN_LEFT,null),
					new HSSFCellModel(ele.getFixedValue(),ALIGN_LEFT,null)
			});
		}else{
			// A group's own row holds only id and long name and gets no indentation prefix at any
			// depth.
			contents.add(new HSSFCellModel[]{
					new HSSFCellModel(ele.getId(),ALIGN_LEFT,null),
					new HSSFCellModel(ele.getLongname(),ALIGN_LEFT,null)
			});
			// Any element that is not a DataInterfaceField is cast to DataInterfaceFields, so
			// another subtype would throw ClassCastException.
			DataInterfaceFields fields = (DataInterfaceFields)ele;
			if(fields.getElements() != null){
				List<DataInterfaceElement> childs = fields.getElements();
				for(DataInterfaceElement e : childs){
					// The prefix grows by eight spaces per level: children of a top-level group
					// get eight spaces, and children of a group nested in it get sixteen.
					String path = (suoJin == null ? SUOJIN : suoJin+SUOJIN);
					processField(sheet, e, contents,path);
				}
			}
		}
	}
}

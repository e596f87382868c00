/*
 * Builds an Excel workbook that documents database tables grouped by schema, then writes it to the
 * given file and returns it. An overview sheet lists each schema's table names in two column
 * pairs, with the schema's long name in a merged first column. Each schema then gets its own
 * sheet, named by that long name, holding header, field and index rows for every table. A final
 * pass turns the overview's table names into hyperlinks to the sheet whose name matches the
 * category text above them, so the category text and the sheet names must stay identical.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.common.util.StringUtil;
import cn.valbetor.ltts.frw.model.db.DbIndex;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.dm.SubEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;

public class TableExcelImplProcessor extends AbstractExcelProcessor<Schema> {

	/**
	 * Number of columns auto-sized on each schema sheet; it equals the seven cells every row of
	 * the contents list carries.
	 */
	private int widths() {
		return 7;
	}

	
	/**
	 * Runs in three passes over the same models list: overview rows, then schema sheets, then
	 * links. All three depend on the overview row layout built in the first pass.
	 */
	@Override
	public HSSFWorkbook process(List<Schema> models, File fileName) {
		try{
		
		HSSFWorkbook book = new HSSFWorkbook();
		// Sheet prefix is the file name up to its first dot. A name without a dot makes substring
		// throw, which the catch block prints and throws on.
		String name = fileName.getName().substring(0,
				fileName.getName().indexOf("."));
		// Row 0 of this sheet is the header, so the first schema group starts below it.
		HSSFSheet overView = book.createSheet(name + "总览");
		// Every bordered style below uses this thin border.
		short s =HSSFCellStyle.BORDER_THIN;
		// The blue, underlined font is used by style2, which styles the table-name cells that
		// later receive hyperlinks.
		HSSFFont font = book.createFont();
        font.setUnderline(UNDERLINE); 
        font.setColor(HSSFColor.BLUE.index);
		HSSFFont font2 = book.createFont();
		font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFCellStyle style = book.createCellStyle();
		style.setBorderLeft(s);
		style.setBorderBottom(s);
		style.setBorderRight(s);
		style.setBorderTop(s);
		
		HSSFCellStyle style3 = book.createCellStyle();
		style3.setBorderLeft(s);
		style3.setBorderBottom(s);
		style3.setBorderRight(s);
		style3.setBorderTop(s);
		style3.setFillPattern(FILLPATTERN);
		style3.setFillForegroundColor(FGC_GREY_25);
		
		HSSFCellStyle style2 = book.createCellStyle();
		style2.setBorderLeft(s);
		style2.setBorderBottom(s);
		style2.setBorderRight(s);
		style2.setBorderTop(s);
		style2.setFont(font);
		
		// The header repeats the name/long-name pair because each overview row shows two tables
		// side by side.
		HSSFRow title = overView.createRow(0);
		HSSFCell t_cell0 = title.createCell(0);
		t_cell0.setCellValue("类别");
		t_cell0.setCellStyle(style3);
		HSSFCell t_cell1 = title.createCell(1);
		t_cell1.setCellValue("表英文名");
		t_cell1.setCellStyle(style3);
		HSSFCell t_cell2 = title.createCell(2);
		t_cell2.setCellValue("表中文名");
		t_cell2.setCellStyle(style3);
		HSSFCell t_cell3 = title.createCell(3);
		t_cell3.setCellValue("表英文名");
		t_cell3.setCellStyle(style3);
		HSSFCell t_cell4 = title.createCell(4);
		t_cell4.setCellValue("表中文名");
		t_cell4.setCellStyle(style3);
		
				
		// The category style wraps and centres the schema name, because that cell is merged over
		// all rows of its group.
		HSSFCellStyle cata = book.createCellStyle();
		cata.setWrapText(true);
		cata.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		cata.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cata.setFont(font2);
		
		
			// Schemas with no tables add nothing to the overview; they are still visited in the
			// sheet pass.
			for (Schema model : models) {
				List<Table> tables = model.getModels(Table.class);
				System.out.println(tables.size());
				if (tables == null || tables.size() == 0) {
					continue;
				}
				// A blank five-cell row separates schema groups, and creating it also advances
				// getLastRowNum for the rows that follow.
				HSSFRow blank = overView.createRow(overView.getLastRowNum() + 1);
				blank.createCell(0);
				blank.createCell(1);
				blank.createCell(2);
				blank.createCell(3);
				blank.createCell(4);
				
				// first half of the tables goes to columns 1-2, the rest to columns 3-4
				List<Table> team1 = tables.subList(0, tables.size() / 2
						+ (tables.size() % 2));
				// team2 stays null for a single table. With 5 tables, team1 gets indexes 0-2 and
				// team2 gets 3-4, so the last row leaves columns 3 and 4 empty.
				List<Table> team2 = null;
				if(tables.size()>1){
					 team2 = tables.subList(tables.size() / 2
						+ (tables.size() % 2), tables.size());
				}
				
				// The first data row of this group, kept as the top of the merged category region.
				int start = overView.getLastRowNum() + 1;
				for (int i = 0; i < team1.size(); i++) {
					int lastnm = overView.getLastRowNum() + 1;
					HSSFRow row = overView.createRow(lastnm);
					HSSFCell cettegory = row.createCell(0);
					// Only the first row carries the schema name; the linking pass relies on this
					// and carries the name down to later rows.
					if (i == 0)
						cettegory.setCellValue(model.getLongname());
					cettegory.setCellStyle(cata);

					HSSFCell cellName1 = row.createCell(1);
					cellName1.setCellValue(team1.get(i).getName());
					cellName1.setCellStyle(style2);
					
					HSSFCell cellLname2 = row.createCell(2);
					cellLname2.setCellValue(team1.get(i).getLongname());
					cellLname2.setCellStyle(style);


					HSSFCell cellName3 = row.createCell(3);
					cellName3.setCellStyle(style2);
					// team2 can be one entry shorter than team1, so the bounds check keeps the
					// final odd row from reading past its end.
					if (team2 != null && i <= team2.size() - 1) {
						cellName3.setCellValue(team2.get(i).getName());
					}

					HSSFCell cellLname4 = row.createCell(4);
					cellLname4.setCellStyle(style);
					if (team2 != null && i <= team2.size() - 1) {
						cellLname4.setCellValue(team2.get(i).getLongname());
					}

								
				}
				
				// With one table, start equals end and the merged region covers a single cell.
				int end = overView.getLastRowNum(); 
					overView.addMergedRegion(new CellRangeAddress(start, end, 0, 0)); 
				
			}
	
			
		// Column 0 is not auto-sized because its merged, wrapping cells size themselves by row
		// height.
		overView.autoSizeColumn(1);
		overView.autoSizeColumn(2);
		overView.autoSizeColumn(3);
		overView.autoSizeColumn(4);
		
					
		// A second schema with the same long name is skipped, because sheet names must be unique.
		// Its tables then get no sheet of their own.
		for (Schema model : models) {

			if(book.getSheet(model.getLongname())!=null){
				continue;
			}
			HSSFSheet sheet = book.createSheet(model.getLongname());
			List<Table> tables = model.getModels(Table.class);
			
			// Merged-region row numbers below are taken from positions in this list. They
			// therefore refer to the sheet rows that createRow writes at those positions.
			List<HSSFCellModel[]> contents = new ArrayList<HSSFCellModel[]>();
			for (Table table : tables) {
				// Every row is padded to seven cells with "NULL" placeholders so all rows share
				// the same column count.
				contents.add(new HSSFCellModel[] { new HSSFCellModel("表中文名称", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
											new HSSFCellModel(table.getLongname(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
                                            new HSSFCellModel("表英文名", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
				                           ,new HSSFCellModel(table.getName(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
				                            new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
				                                ,new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
				                                ,new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)});  
				contents.add(new HSSFCellModel[] {   new HSSFCellModel("表描述", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						       new HSSFCellModel(table.getDescription(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
					          ,new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
					          ,new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
			                  ,new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
			                  ,new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
			                  ,new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)}); 
				
				// start and end both point at the description row just added, so columns 1-6 of
				// that row merge into one wide cell.
				int start = contents.size()-1;
					int end = contents.size() - 1;
					sheet.addMergedRegion(new CellRangeAddress(start, end, 1, 6));
				contents.add(new HSSFCellModel[] { new HSSFCellModel("字段名", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
	             new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
	             new HSSFCellModel("数据类型", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY), 
	             new HSSFCellModel("空值", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
	             new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY), 
	             new HSSFCellModel("下拉列表", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
	             new HSSFCellModel("字段说明", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)});
				
				for (Field field : table.getAllElements()) {
					
					// Fields with more than one enumeration entry get one row per entry. For
					// example, 3 entries added while contents holds 10 rows fill rows 10-12.
					// Columns 0-4 are then merged over rows 10-12, while columns 5 and 6 stay
					// separate on each row.
					if(getEnumerationList(field).size()>1){
						int start2 = contents.size();
				
						for(String list:getEnumerationList(field)){					
						contents.add(new HSSFCellModel[] {
				    		new HSSFCellModel(field.getId().toUpperCase(),ALIGN_LEFT,VERTICAL_CENTER),
							new HSSFCellModel(field.getLongname(),ALIGN_LEFT,VERTICAL_CENTER),
							new HSSFCellModel(DocUtil.getFileType(field),ALIGN_LEFT,VERTICAL_CENTER),
							new HSSFCellModel(getNullable(field),ALIGN_LEFT,VERTICAL_CENTER),
							new HSSFCellModel(field.getDefaultValue(),ALIGN_LEFT,VERTICAL_CENTER),
							new HSSFCellModel(list,ALIGN_JUSTIFY,null,null,true),
							new HSSFCellModel(field.getDescription())});
						
						 
				   }
						int end2=contents.size()-1;
						//合并单元格
						sheet.addMergedRegion(new CellRangeAddress(start2, end2, 0, 0));
						sheet.addMergedRegion(new CellRangeAddress(start2, end2, 1, 1));
						sheet.addMergedRegion(new CellRangeAddress(start2, end2, 2, 2));
						sheet.addMergedRegion(new CellRangeAddress(start2, end2, 3, 3));
						sheet.addMergedRegion(new CellRangeAddress(start2, end2, 4, 4));
					}
					else{
				        // Other fields take a single row, and their column 5 holds the whole
				        // getList text, wrapped.
				        contents.add(new HSSFCellModel[] { 
				        		new HSSFCellModel(field.getId().toUpperCase()),
								new HSSFCellModel(field.getLongname()),
								new HSSFCellModel(DocUtil.getFileType(field),ALIGN_LEFT,null,null,null),
								new HSSFCellModel(getNullable(field),ALIGN_LEFT, null, null),
								new HSSFCellModel(field.getDefaultValue(), ALIGN_LEFT, null, null),
								new HSSFCellModel(getList(field),ALIGN_JUSTIFY,null,null,true),
								new HSSFCellModel(field.getDescription())});
					}					
					
				}		
				// Index header row, with bold labels in the first three cells.
				contents.add(new HSSFCellModel[] { 
						new HSSFCellModel("索引ID", ALIGN_LEFT, null, null,new FontModel(null,null,new Short("220"),FONT_BOLD,null,null)),
						new HSSFCellModel("字段", ALIGN_LEFT, null, null,new FontModel(null,null,new Short("220"),FONT_BOLD,null,null)),
                        new HSSFCellModel("索引类型", ALIGN_LEFT, null, null,new FontModel(null,null,new Short("220"),FONT_BOLD,null,null)),
	                    new HSSFCellModel("NULL", ALIGN_LEFT, null, null),
                        new HSSFCellModel("NULL", ALIGN_LEFT, null, null),
                        new HSSFCellModel("NULL", ALIGN_LEFT, null, null),
                        new HSSFCellModel("NULL", ALIGN_LEFT, null, null)});
				// Tables without an index list get only the index header row.
				if (table.getIndex() != null) {
					for (DbIndex index:table.getIndex()) {
						contents.add(new HSSFCellModel[] { new HSSFCellModel(index.getId().toUpperCase()),
						new HSSFCellModel(index.getFields().toUpperCase()),
						new HSSFCellModel(index.getType().getId().toUpperCase()),
						new HSSFCellModel("NULL"),
						new HSSFCellModel("NULL"),
						new HSSFCellModel("NULL"),
						new HSSFCellModel("NULL")});
					}
				}
				
			}
			// All rows for every table in the schema are written in one call, then the seven
			// columns are sized to fit.
			createRow(contents, sheet);
			for (int i = 0; i < widths(); i++) {
				sheet.autoSizeColumn(i);
			}
		}	
		
		// The linking pass walks the overview from row 0 to its last row inclusive.
		int rows = overView.getLastRowNum();
		
		// link the table names on the overview sheet to their schema sheets
		String sheetName=null;
		// sheetName carries over from the last row with non-empty category text, so rows below a
		// group's first row link to that same schema sheet. The header row's "类别" only causes
		// links if a sheet has that name.
		for(int j=0;j<=rows;j++){
			HSSFRow row = overView.getRow(j);
			
			if(row!=null){
				HSSFCell cell0 = row.getCell(0);
				if(cell0!=null &&StringUtil.isNotEmpty(cell0.getStringCellValue())){
					sheetName=cell0.getStringCellValue().trim();
				}
				if(sheetName!=null){
					HSSFSheet desctSheet=book.getSheet(sheetName);
					if(desctSheet!=null){
						HSSFCell cell1 = row.getCell(1);
						if(cell1!=null){
							// Each name cell, in both column pairs, becomes a link to the schema
							// sheet.
							createLink(cell1,cell1.getStringCellValue(),desctSheet,3);
						}	
						HSSFCell cell3 = row.getCell(3);
						if(cell3!=null){
						createLink(cell3,cell3.getStringCellValue(),desctSheet,3);
						}
		             }
				}
			}
		}
			
		// The workbook is written to disk before it is returned, so callers get a book that has
		// already been saved.
		writeFile(fileName.getAbsolutePath(), book);
		return book;
		}catch(Exception e)
		{e.printStackTrace();
		throw new RuntimeException(e);}
	}
	
	/**
	 * Joins a field's enumerations as "value--longname" lines, each ending in a newline. For
	 * example, value A with long name Active gives "A--Active\n". Types other than RestrictionType
	 * or SubEnum, or a null enumeration list, give an empty string.
	 */
	private String getList(Field field){
		StringBuffer sb = new StringBuffer();
		if ( (field.getTypeObj() != null)
				&& (field.getTypeObj() instanceof RestrictionType) ) {
			RestrictionType rt = (RestrictionType) field.getTypeObj();
			if ( rt.getEnumerations() != null ) {
				List<Enumeration> enums = rt.getEnumerations();
				for(Enumeration enu:enums){
					sb.append(enu.getValue()+"--"+enu.getLongname()).append("\n");
				}
			}
		} else if ( (field.getTypeObj() != null)
				&& (field.getTypeObj() instanceof SubEnum) ) {
			SubEnum rt = (SubEnum) field.getTypeObj();
			if ( rt.getEnumerations() != null ) {
				List<Enumeration> enums = rt.getEnumerations();
				for(Enumeration enu:enums){
					sb.append(enu.getValue()+"--"+enu.getLongname()).append("\n");
				}
			}
		}
		return sb.toString();
	}

}

/*
 * Builds an Excel workbook documenting error codes and writes it to the given file. An overview
 * sheet lists each category's error types in two side-by-side id/name column pairs. One detail
 * sheet per category then lists each type's codes and their parameters. A final pass turns the
 * overview's type ids into hyperlinks to those sheets. The detail sheets must exist before that
 * pass, because it finds its link targets by sheet name.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.common.util.StringUtil;
import cn.valbetor.ltts.frw.model.tran.error.global.ErrorConf;
import cn.valbetor.ltts.frw.model.tran.error.global.ErrorConfs;
import cn.valbetor.ltts.frw.model.tran.error.global.ErrorParameter;
import cn.valbetor.ltts.frw.model.tran.error.global.GlobalErrorConf;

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

/**
 * 错误码文档生成器
 */
public class ErrorCodeExcelProcessor extends AbstractExcelProcessor<GlobalErrorConf>{


	@Override
	public HSSFWorkbook process(List<GlobalErrorConf> models ,File fileName) {
		HSSFWorkbook book = new HSSFWorkbook();
		// The base name is everything before the first dot, so "errors.v1.xls" gives "errors"; a
		// name with no dot makes indexOf return -1 and substring throws
		// StringIndexOutOfBoundsException.
		String name = fileName.getName().substring(0, fileName.getName().indexOf("."));
		// Sheet总览
		HSSFSheet overView = book.createSheet(name+"错误码总览");
		// 单元格样式
		short s = HSSFCellStyle.BORDER_THIN;
		// Underlined blue font, applied through style2 to the id cells that the final pass turns
		// into links.
		HSSFFont font = book.createFont();
		font.setUnderline(UNDERLINE);
		font.setColor(HSSFColor.BLUE.index);
		
		HSSFFont font2=book.createFont();
		font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
		// style gives borders only, for name cells; style3 adds the grey fill for the header row;
		// style2 adds the link font.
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
		
		// 标题栏创建
		HSSFRow title = overView.createRow(0);
		HSSFCell t_cell0 = title.createCell(0);
		t_cell0.setCellValue("类别");
		t_cell0.setCellStyle(style3);
		HSSFCell t_cell1 = title.createCell(1);
		t_cell1.setCellValue("错误码类型");
		t_cell1.setCellStyle(style3);
		HSSFCell t_cell2 = title.createCell(2);
		t_cell2.setCellValue("中文名称");
		t_cell2.setCellStyle(style3);
		HSSFCell t_cell3 = title.createCell(3);
		t_cell3.setCellValue("错误码类型");
		t_cell3.setCellStyle(style3);
		HSSFCell t_cell4 = title.createCell(4);
		t_cell4.setCellValue("中文名称");
		t_cell4.setCellStyle(style3);
		
		// 类别单元格：水平、垂直居中
		HSSFCellStyle cata = book.createCellStyle();
		cata.setWrapText(true);
		cata.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		cata.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cata.setFont(font2);
		
		for (GlobalErrorConf gec : models) {
			// A spacer row goes before every category, including ones with no error types, since
			// the empty check comes after it; with only the header present, getLastRowNum is 0, so
			// the first spacer lands at row 1.
			HSSFRow blank = overView.createRow(overView.getLastRowNum()+1);
			blank.createCell(0);
			blank.createCell(1);
			blank.createCell(2);
			blank.createCell(3);
			blank.createCell(4);
			List<ErrorConfs> ecs = gec.getErrors();
			if(ecs==null||ecs.size()==0)continue;
			// The left pair takes the larger half: 5 types gives team1 = indices 0..2 (5/2 + 5%2 =
			// 3) and team2 = 3..4; a single type leaves team2 null.
			List<ErrorConfs> team1 = ecs.subList(0, ecs.size()/2+ecs.size()%2);
			List<ErrorConfs> team2 = null ;
			if(ecs.size()>1){
				team2=  ecs.subList(ecs.size()/2+ecs.size()%2,ecs.size());
			}
			// The first data row of this category, kept so column 0 can be merged across the
			// category's rows afterwards.
			int start = overView.getLastRowNum()+1;
			for(int i=0;i<team1.size();i++){
				int lastnm = overView.getLastRowNum()+1;
				HSSFRow row = overView.createRow(lastnm);
				HSSFCell catagory = row.createCell(0);
				// The category name is written only in the first row; the merge below spreads it
				// over the whole block.
				if(i==0){
					catagory.setCellValue(gec.getLongname());
				}
				catagory.setCellStyle(cata);
				HSSFCell cellName1 = row.createCell(1);
				cellName1.setCellValue(team1.get(i).getId());
				cellName1.setCellStyle(style2);
				HSSFCell cellLname2 = row.createCell(2);
				cellLname2.setCellValue(team1.get(i).getLongname());
				cellLname2.setCellStyle(style);
				HSSFCell cellName3 = row.createCell(3);
				cellName3.setCellStyle(style2);
				// With an odd count, team2 is one shorter, so the last row's right pair stays
				// empty but still gets its border style.
				if(team2!=null&&i<=team2.size()-1){
					ErrorConfs err = team2.get(i);
					cellName3.setCellValue(err.getId());
				}
				
				HSSFCell cellLname4 = row.createCell(4);
				cellLname4.setCellStyle(style);
				if(team2!=null&&i<=team2.size()-1){
					ErrorConfs err = team2.get(i);
					cellLname4.setCellValue(err.getLongname());
				}
			}
			int end = overView.getLastRowNum();
			overView.addMergedRegion(new CellRangeAddress(start,end,0,0));
		}
		for(int i=0;i<4;i++){
			overView.autoSizeColumn(i);
		}
		
		
		for(GlobalErrorConf gec:models){
			
			// Empty categories get no detail sheet, and a category whose longname already names a
			// sheet is skipped, so only the first of two same-named categories gets one.
			if(gec.getErrors()==null||gec.getErrors().size()==0)continue;
			if(book.getSheet(gec.getLongname())!=null){
				continue;
			}
			HSSFSheet sheet = book.createSheet(gec.getLongname());
			List<ErrorConfs> ecss = gec.getErrors();
			// Each array is one 8-cell row; all rows are collected first and written in one
			// createRow call.
			List<HSSFCellModel[]> contents = new ArrayList<HSSFCellModel[]>();
			// Per error type: a blue-grey header with the type name and id, a grey "details"
			// header, then for each code a code row, a parameter-list header and one row per
			// parameter.
			for(ErrorConfs ecs : ecss){
				contents.add(
						new HSSFCellModel[]{
								new HSSFCellModel("错误类型名称:",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel(ecs.getLongname(),ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("错误类型",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel(ecs.getId(),ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_BLUE_GREY)
								}
						);
				
				contents.add(
						new HSSFCellModel[]{
								new HSSFCellModel("错误码定义明细:",ALIGN_LEFT,FILLPATTERN,FGC_GREY_25),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_GREY_25),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_GREY_25),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_GREY_25),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_GREY_25),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_GREY_25),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_GREY_25),
								new HSSFCellModel("NULL",null,FILLPATTERN,FGC_GREY_25),
								}
						);
				for(ErrorConf ec :ecs.getErrors()){

					contents.add(new HSSFCellModel[]{
							new HSSFCellModel("错误码",ALIGN_LEFT,null,null),
							new HSSFCellModel(ec.getId(),ALIGN_LEFT,null,null),
							new HSSFCellModel("错误级别",ALIGN_LEFT,null,null),
							new HSSFCellModel(ec.getType().getValue(),ALIGN_LEFT,null,null),
							new HSSFCellModel("错误描述:",ALIGN_LEFT,null,null),
							new HSSFCellModel(ec.getMessage(),ALIGN_LEFT,null,null),
							new HSSFCellModel("错误ID",ALIGN_LEFT,null,null),
							new HSSFCellModel(ec.getErrorCode(),ALIGN_LEFT,null,null)
							});
					contents.add(
							new HSSFCellModel[]{
									new HSSFCellModel("参数列表:",ALIGN_LEFT,null,null,
											new FontModel(null,null,new Short("220"),FONT_BOLD,null,null)),
									new HSSFCellModel("NULL",null,null,null),
									new HSSFCellModel("NULL",null,null,null),
									new HSSFCellModel("NULL",null,null,null),
									new HSSFCellModel("NULL",null,null,null),
									new HSSFCellModel("NULL",null,null,null),
									new HSSFCellModel("NULL",null,null,null),
									new HSSFCellModel("NULL",null,null,null)
									}
							);
					// The "参数列表" header row is already added at this point, so a code with no
					// parameters still shows an empty parameter section.
					if(ec.getParameters()==null||ec.getParameters().size()<=0)continue;
					for(ErrorParameter ep:ec.getParameters()){
						contents.add(new HSSFCellModel[]{
								new HSSFCellModel("参数ID",ALIGN_LEFT,null,null),
								new HSSFCellModel(ep.getId(),ALIGN_LEFT,null,null),
								new HSSFCellModel("参数名称",ALIGN_LEFT,null,null),
								new HSSFCellModel(ep.getLongname(),ALIGN_LEFT,null,null),
								new HSSFCellModel("参数类型",ALIGN_LEFT,null,null),
								new HSSFCellModel(ep.getType(),ALIGN_LEFT,null,null),
								new HSSFCellModel("NULL",null,null,null),
								new HSSFCellModel("NULL",null,null,null)
								});
					}
					
				}
				
			}
			createRow(contents,sheet);
			// Eight columns, matching the width of every content row.
			for(int i=0;i<8;i++){
				sheet.autoSizeColumn(i);
			}
			
			
		}
		// Sheet与Sheet之间的链接
		int rows = overView.getLastRowNum();
		
		// The header row sets sheetName to its "类别" label, so header cells get a link only if a
		// detail sheet has that exact name.
		String sheetName = null;
		// sheetName carries over from the last non-empty category cell, so later rows of a merged
		// block still link to the same sheet. Separator rows also keep the previous name, but that
		// sheet has no matching code in them.
		for (int j = 0; j <= rows; j++) {
			HSSFRow row = overView.getRow(j);
			if(row==null)continue;
			HSSFCell cell = row.getCell(0);
			// getStringCellValue on a blank cell returns an empty string, which keeps the name.
			if (cell != null&&StringUtil.isNotEmpty(cell.getStringCellValue())) {
				sheetName = cell.getStringCellValue().trim();
			}
			if(sheetName==null)continue;
			HSSFSheet desctSheet = book.getSheet(sheetName);
			if(desctSheet!=null){
				HSSFCell cell1 = row.getCell(1);
				if(cell1!=null){
					// Both id columns link to the same category sheet; a right-pair cell left
					// empty on an odd row is still passed here, with an empty string.
					createLink(cell1, cell1.getStringCellValue(), desctSheet, 3);
				}
				HSSFCell cell3 = row.getCell(3);
				if(cell3 !=null){
					createLink(cell3, cell3.getStringCellValue(), desctSheet, 3);
				}
			}
		}
		// write file
		writeFile(fileName.getAbsolutePath(), book);
		// The workbook is returned after writeFile has been called with it.
		return book;
	}

}

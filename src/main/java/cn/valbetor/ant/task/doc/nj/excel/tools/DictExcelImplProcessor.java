/*
 * Builds an Excel data-dictionary workbook from model schemas with Apache POI. The two-argument
 * process builds a front overview sheet, which lists each schema's tables in two side-by-side
 * columns, and one detail sheet per schema listing its dictionary complex types and their fields,
 * then writes the file. The four-argument process calls it first, then appends one sheet per
 * enumeration schema and one per restriction schema. It then adds hyperlinks from overview rows to
 * the detail sheets, and from field types on the detail sheets to the enumeration or restriction
 * sheets, and writes the file again. Sheet names tie the passes together: detail sheets carry the
 * schema long name and the appended sheets carry the schema id.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.common.util.StringUtil;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.Element;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.dm.SubEnum;
import cn.valbetor.ltts.frw.model.dm.internal.DefaultComplexType;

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

public class DictExcelImplProcessor extends AbstractExcelProcessor<Schema> {

	
	/**
	 * The number of columns autosized on each detail sheet; seven matches the widest row built
	 * there, the seven-cell dictionary title row.
	 */
	private int widths() {
		return 7;
	}

	/**
	 * 生成字典文档，附加枚举与限制类型页签并写出文件
	 */
	@Override
	public HSSFWorkbook process(List<Schema> dicts,List<Schema> enums,List<Schema> rests, File fileName) {
		// Builds the overview and per-category sheets first; a failed build throws, so nothing is
		// added or written.
		HSSFWorkbook book=process(dicts, fileName);

		/** 创建枚举Sheet */
		createEnumSheet(book,enums);
		/** 创建限制类型Sheet */
		createRestSheet(book,rests);

		HSSFSheet overView=book.getSheetAt(0);
		// Row 0 is the title row. Its column-0 text is "类别", which normally names no sheet, so it
		// gets no link.
		int rows=overView.getLastRowNum();

		
		// This is kept across rows on purpose. Column 0 holds the category name only on the first
		// row of a merged block, so later rows in the block, whose cell is empty, reuse the last
		// name seen. rows is the index of the last row, which is visited too.
		String sheetName=null;
		for(int j=0; j<=rows; j++){
			HSSFRow row=overView.getRow(j);
			if(row!=null){
				HSSFCell cell=row.getCell(0);  //按类别名称取对应Sheet
				if(cell!=null&&StringUtil.isNotEmpty(cell.getStringCellValue())){
					sheetName=cell.getStringCellValue().trim();
				}
				if(sheetName!=null){
					// Detail sheets are created under the schema long name, the same text the
					// overview writes in column 0, so this lookup finds the schema's detail sheet.
					HSSFSheet desctSheet=book.getSheet(sheetName);
					if(desctSheet!=null){
						HSSFCell cell1=row.getCell(1);
						if(cell1!=null){
							// Both table-name cells in a row, the left column and the right
							// column, link to the same category sheet.
							createLink(cell1,cell1.getStringCellValue(),desctSheet,3);
						}
						HSSFCell cell3=row.getCell(3);
						if(cell3!=null){
							createLink(cell3,cell3.getStringCellValue(),desctSheet,3);
						}
					}
				}
			}
		}
			
		/** 为字典中的枚举,限制类型添加超链接 */
		// The detail sheets follow the overview, at indexes 1 to dicts.size().
		HSSFSheet sheetDict=null;
		for(int i=1;i<=dicts.size();i++){
			sheetDict=book.getSheetAt(i);
			for(int j=0;j<=sheetDict.getLastRowNum();j++){
				HSSFRow row=sheetDict.getRow(j);
				if(row!=null){
					// Column 2 of a detail row holds the value of the field type. For example, a
					// type "A.B" is split into "A" and "B", and if a sheet named "A" exists the
					// cell links to it showing "B". A value without a dot is left unlinked.
					HSSFCell cell=row.getCell(2);
					String value=cell.getStringCellValue();
					String[] ss= value.split("\\.");
					if(ss.length>1){
						String schemaId=ss[0];
						// Enumeration and restriction sheets are named by schema id, so only a
						// prefix that matches such an id, or another sheet's name, produces a
						// link.
						HSSFSheet sheet=book.getSheet(schemaId);
						if(sheet!=null){
							createLink(cell,ss[1],sheet,3);
						}
					}
				}
			}
			
		}
		// The file already written by the two-argument process is written again here, now with the
		// extra sheets and links.
		writeFile(fileName.getAbsolutePath(), book);

		return book;
	}
	
	/**
	 * 限制类型页签
	 * @param book
	 * @param rests
	 */
	private void createRestSheet(HSSFWorkbook book,List<Schema> rests){
		for(Schema schema:rests){
			// Each schema contributes a sheet only if it holds at least one restriction type;
			// empty schemas are skipped, so no sheet is created for them.
			List<RestrictionType> ress=schema.getModels(RestrictionType.class);
			if(null == ress || ress.size() ==0)
				continue;
			// POI rejects a sheet name already in the workbook, so a schema id equal to another
			// sheet's name makes this call throw.
			HSSFSheet sheet=book.createSheet(schema.getId());
			HSSFRow  title=sheet.createRow(0);
			title.createCell(0).setCellValue("限制类型ID");
			title.createCell(1).setCellValue("中文名称");
			title.createCell(2).setCellValue("基础类型");
			title.createCell(3).setCellValue("最大长度");
			title.createCell(4).setCellValue("最小长度");
			title.createCell(5).setCellValue("精度");
			
			
			HSSFRow row=null;
			for(RestrictionType res:ress){
				// Rows are appended after the current last row, so the title stays at row 0 and
				// the types follow in list order.
				row=sheet.createRow(sheet.getLastRowNum()+1);
				row.createCell(0).setCellValue(res.getId());
				row.createCell(1).setCellValue(res.getLongname());
				row.createCell(2).setCellValue(res.getBaseType());
				// A missing max length, min length or precision is written as the text "NULL";
				// present values are written as whole-number text.
				row.createCell(3).setCellValue(res.getMaxLength()!=null? res.getMaxLength().intValue()+"":"NULL");
				row.createCell(4).setCellValue(res.getMinLength()!=null? res.getMinLength().intValue()+"":"NULL");
				row.createCell(5).setCellValue(res.getFractionDigits()!=null? res.getFractionDigits().intValue()+"":"NULL");
			}
			sheet.autoSizeColumn(0);
			sheet.autoSizeColumn(1);
			sheet.autoSizeColumn(2);
			sheet.autoSizeColumn(3);
			sheet.autoSizeColumn(4);
			sheet.autoSizeColumn(5);
		}
	}
	
	
	/**
	 * 枚举类型页签
	 * @param book
	 * @param enums
	 */
	private void createEnumSheet(HSSFWorkbook book,List<Schema> enums){
		for(Schema schema:enums){
			// Enumeration schemas are read as RestrictionType models as well; each type's
			// enumerations and sub-enums supply the rows.
			List<RestrictionType> ress=schema.getModels(RestrictionType.class);
			if(null == ress || ress.size() ==0)
				continue;
			HSSFSheet sheet=book.createSheet(schema.getId());
            HSSFRow   row=null;
			for( RestrictionType res:ress){
				// A new sheet reports last row 0, so the first block starts at row 0. Every block
				// adds at least three rows, so later blocks always append after the previous
				// block.
				row=sheet.createRow(sheet.getLastRowNum()==0?0:sheet.getLastRowNum()+1);
				HSSFCell cell0 = row.createCell(0);
				cell0.setCellValue("枚举ID:");
				HSSFCell cell1 = row.createCell(1);
				cell1.setCellValue(res.getId());
				HSSFCell cell2 = row.createCell(2);
				cell2.setCellValue("中文名称：");
				HSSFCell cell3 = row.createCell(3);
				cell3.setCellValue(res.getLongname());	
				HSSFCell cell4 = row.createCell(4);
				cell4.setCellValue("基础类型：");
				HSSFCell cell5 = row.createCell(5);
				cell5.setCellValue(res.getBaseType());	
				
				// Per type, the block runs: a row with id, Chinese name and base type, a "枚举列表"
				// label row, a field header row, one row per enumeration, and then optionally a
				// sub-enum label, a header and one row per sub-enum.
				row=sheet.createRow(sheet.getLastRowNum()+1);
				row.createCell(0).setCellValue("枚举列表：");
				
				row=sheet.createRow(sheet.getLastRowNum()+1);
				row.createCell(0).setCellValue("字段ID");
				row.createCell(1).setCellValue("字段值");
				row.createCell(2).setCellValue("中文名称");
				// Each enumeration gets its own row under the field header. Sub-enum rows, when
				// present, follow the enumeration rows once.
				for(Enumeration e:res.getEnumerations()){
					row=sheet.createRow(sheet.getLastRowNum()+1);
					row.createCell(0).setCellValue(e.getId());
					row.createCell(1).setCellValue(e.getValue());
					row.createCell(2).setCellValue(e.getLongname());
				}
					if(res.getSubenums()!=null&&res.getSubenums().size()>0){
						row=sheet.createRow(sheet.getLastRowNum()+1);
					    row.createCell(0).setCellValue("子枚举列表：");
					    row=sheet.createRow(sheet.getLastRowNum()+1);
					     row.createCell(0).setCellValue("子枚举ID");
					     row.createCell(1).setCellValue("枚举集合");
						row.createCell(2).setCellValue("中文名称");
			
						for(SubEnum se:res.getSubenums()){
							row=sheet.createRow(sheet.getLastRowNum()+1);
							row.createCell(0).setCellValue(se.getId());
							row.createCell(1).setCellValue(se.getEnums());
							row.createCell(2).setCellValue(se.getLongname());
						}
					
					}
					
			}
			// Only the three list columns are autosized; columns 3 to 5, used by each block's
			// first row, keep their default width.
			sheet.autoSizeColumn(0);
			sheet.autoSizeColumn(1);
			sheet.autoSizeColumn(2);
		}
		
	}

	
	@Override
	public HSSFWorkbook process(List<Schema> models,File fileName) {
		try{			
			HSSFWorkbook book=new HSSFWorkbook();
			// The overview sheet name is the file name up to its first dot. A name without a dot
			// makes substring throw, which the catch below prints and throws on.
			String name=fileName.getName().substring(0,fileName.getName().indexOf("."));
			HSSFSheet overView=book.createSheet(name+"数据字典总览");
			
			// The thin border is used for all four edges of every bordered style below.
			short s=HSSFCellStyle.BORDER_THIN;
			
			// The underlined blue font is used by style2 for the table-name cells, which the
			// four-argument process turns into links.
			HSSFFont font=book.createFont();
			font.setUnderline(UNDERLINE);
			font.setColor(HSSFColor.BLUE.index);
			
			HSSFFont font2=book.createFont();
			font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			
			HSSFCellStyle style=book.createCellStyle();
			style.setBorderLeft(s);
			style.setBorderBottom(s);
			style.setBorderRight(s);
			style.setBorderTop(s);
			
			// style3, bordered with a grey fill, is used for the overview title cells.
			HSSFCellStyle style3=book.createCellStyle();
			style3.setBorderLeft(s);
			style3.setBorderBottom(s);
			style3.setBorderRight(s);
			style3.setBorderTop(s);
			style3.setFillPattern(FILLPATTERN);
			style3.setFillForegroundColor(FGC_GREY_25);
			
			HSSFCellStyle style2=book.createCellStyle();
			style2.setBorderLeft(s);
			style2.setBorderBottom(s);
			style2.setBorderRight(s);
			style2.setBorderTop(s);
			style2.setFont(font);
			
			// The title holds two name and Chinese-name pairs because the tables are shown in two
			// side-by-side columns.
			HSSFRow  title=overView.createRow(0);
			HSSFCell t_cell0=title.createCell(0);
			t_cell0.setCellValue("类别");
			t_cell0.setCellStyle(style3);

			HSSFCell t_cell1=title.createCell(1);
			t_cell1.setCellValue("字典类型");
			t_cell1.setCellStyle(style3);

			HSSFCell t_cell2=title.createCell(2);
			t_cell2.setCellValue("中文名称");
			t_cell2.setCellStyle(style3);
			
			HSSFCell t_cell3=title.createCell(3);
			t_cell3.setCellValue("字典类型");
			t_cell3.setCellStyle(style3);
			
			HSSFCell t_cell4=title.createCell(4);
			t_cell4.setCellValue("中文名称");
			t_cell4.setCellStyle(style3);

			
			HSSFCellStyle cata=book.createCellStyle();
			cata.setWrapText(true);
			cata.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			cata.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			cata.setFont(font2);
			
			// 创建总览Sheet
			for (Schema schema : models) {
				
				// A separator row of five empty cells is added before every schema, including
				// schemas with no tables.
				HSSFRow   blank=overView.createRow(overView.getLastRowNum()+1);
				blank.createCell(0);
				blank.createCell(1);
				blank.createCell(2);
				blank.createCell(3);
				blank.createCell(4);
				
				List<Table> tables=schema.getModels(Table.class);
				System.out.println(tables.size());
				if(tables==null||tables.size()==0)
					continue;
				
				HSSFRow row=null;
				// 表分为左右两栏显示
				List<Table> team1=tables.subList(0,(tables.size()/2+tables.size()%2));
				List<Table> team2=null;
				
				if(tables.size()>1)
					team2=tables.subList((tables.size()/2)+tables.size()%2,tables.size());
				// The first row of this schema's block; with end below, it spans the merged
				// category cell in column 0.
				int start=overView.getLastRowNum()+1;

				for(int i=0;i<team1.size();i++){
					int lastnm=overView.getLastRowNum()+1;
					row=overView.createRow(lastnm);
					HSSFCell catagory=row.createCell(0);
					// Only the block's first row gets the name. The link pass in the other process
					// carries that name down to the following rows of the block.
					if(i==0){
						catagory.setCellValue(schema.getLongname());
					}
					catagory.setCellStyle(cata);
					HSSFCell cellName1=row.createCell(1);
					cellName1.setCellValue(team1.get(i).getName());
					cellName1.setCellStyle(style2);
					
					HSSFCell cellLname2=row.createCell(2);
					cellLname2.setCellValue(team1.get(i).getLongname());
					cellLname2.setCellStyle(style);

					HSSFCell cellName3=row.createCell(3);
					cellName3.setCellStyle(style2);
					// Right-hand cells are still created and styled when team2 has run out, so
					// borders stay continuous.
					if(team2!=null&&i<=team2.size()-1)
					cellName3.setCellValue(team2.get(i).getName());
				
					HSSFCell cellLname4=row.createCell(4);
					cellLname4.setCellStyle(style);
					if(team2!=null&&i<=team2.size()-1)
					cellLname4.setCellValue(team2.get(i).getLongname());	
				}
				int end=overView.getLastRowNum();
				overView.addMergedRegion(new CellRangeAddress(start, end, 0, 0));
			}
			
			
			// Columns 0 to 3 are autosized; column 4 keeps its default width.
			for(int i=0;i<4;i++){
				overView.autoSizeColumn(i);
			}
			//创建总览结束
			
			for (Schema schema : models) {
				// Schemas sharing a long name share the first one's detail sheet, so the later
				// schemas' dictionaries are not listed.
				if(book.getSheet(schema.getLongname())!=null){
					continue;
				}
				HSSFSheet sheet= book.createSheet(schema.getLongname());
				List<DefaultComplexType> comps=schema.getModels(DefaultComplexType.class);
				List<HSSFCellModel[]> contents=new ArrayList<HSSFCellModel[]>();
				for(DefaultComplexType comp:comps){
					// Only complex types flagged as dictionaries are listed. A null flag counts as
					// not a dictionary.
					if(comp.getDict()!=null&&comp.getDict()){  //是字典
						contents.add(new HSSFCellModel[]{new HSSFCellModel("字典名称:",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel(comp.getLongname(),ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("类型ID:",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel(comp.getId(),ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),									                     
								new HSSFCellModel("NULL",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY)});
						
						contents.add(new HSSFCellModel[]{new HSSFCellModel("字典明细:",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("NULL",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY)});
						
						contents.add(new HSSFCellModel[]{new HSSFCellModel("字段名",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("中文名",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("类型",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY),
								new HSSFCellModel("字段说明",ALIGN_LEFT,FILLPATTERN,FGC_BLUE_GREY)});
						
						for(Element field:comp.getAllElements()){
							 
							// Field ids are shown upper-cased. The type goes in column 2, which
							// the four-argument process later splits at its first dot to add
							// links.
							contents.add(new HSSFCellModel[]{new HSSFCellModel(field.getId().toUpperCase()),
									new HSSFCellModel(field.getLongname()),
									new HSSFCellModel(field.getType(),ALIGN_LEFT,null,null,null),
	 								new HSSFCellModel(field.getDescription())});							
						}
					}
				}
				createRow(contents, sheet);
				for(int i=0;i<widths();i++){
					sheet.autoSizeColumn(i);
				}
			}
			// Written here as every processor's process does; the four-list process adds its
			// sheets and writes again.
			writeFile(fileName.getAbsolutePath(), book);
			return book;
		} catch(Exception e){
			System.out.println(e.getLocalizedMessage());
			// Any failure, including a file name without a dot, is printed and rethrown unchecked,
			// so callers get no partly built workbook.
			throw new RuntimeException(e);
		}
	}



}

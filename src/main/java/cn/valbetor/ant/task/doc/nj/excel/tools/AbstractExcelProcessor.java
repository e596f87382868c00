/*
 * Base class for processors that turn lists of models into HSSF (.xls) workbooks. Subclasses
 * supply process, and the helpers here do the shared work. Rows are appended with styles held in a
 * static per-workbook cache. Cells holding equal text can be linked to each other. Enumerations
 * and nullable flags are formatted as text, punctuation is stripped from names, and the finished
 * workbook is written to disk.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.common.util.StringUtil;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.dm.ElementEx;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.SubEnum;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellReference;

public abstract class AbstractExcelProcessor<T extends ModelFileAware> implements ILttsExcelDocProcessor<T> {

	
	/* 默认行高 */
	public static short ROWHEIGHT = 300;
	public short FILLPATTERN =1;
	public short FGC_BLUE_GREY = 54;
	public short FGC_GREY_25 = 22;
	public short FGC_GREY_40 = 55;
	public short ALIGN_CENTER = 2;
	public short ALIGN_RIGHT = 3;
	public short ALIGN_LEFT = 1;
	public short ALIGN_JUSTIFY = 5;
	public short VERTICAL_CENTER = 1;
	
	public short FONT_BOLD = 700;
	
	public boolean FONT_ITLIC =false;
	
	public static byte UNDERLINE = 1;
	
	/**
	 * A cell whose content equals this text is styled but given no value.
	 */
	public static final String NULL = "NULL";
	
	@Override
	public abstract HSSFWorkbook process(List<T> attrs, File fileDes);

	/**
	 * This default returns null and builds nothing; a workbook comes from this overload only where
	 * a subclass overrides it.
	 */
	@Override
	public HSSFWorkbook process(List<T> dicts, 
								List<T> enums,
								List<T> rests, 
								File fileName) {
		return null;
	}
	
	/**
	 * 将workbook写入文件
	 * @param fileName
	 * @param book
	 */
	public void writeFile(String fileName ,HSSFWorkbook book) {
		FileOutputStream out =null;
		// A failure to open or write is printed with the file name and rethrown unchecked. The
		// stream is still closed in finally, and a close failure is also rethrown unchecked.
		try {
			File xls = new File(fileName);
			out = new FileOutputStream(xls);
			book.write(out);
		} catch (Exception e) {
			System.out.println("生成文档出错："+ fileName );
			throw new RuntimeException(e);
		}finally{
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * 创建超链接
	 * @param source 
	 * @param srcValue 源值，如果存在相同字符，则创建为超链接 
	 * @param sheet
	 * @param descCol
	 */
	public void createLink(HSSFCell source,String srcValue, HSSFSheet sheet,int descCol) {
		// The search also links the matching cell back to source, so a match gives links in both
		// directions. With no match, both cells are left unchanged.
		String address = findSameContentAddress(source, srcValue, sheet, descCol);
		HSSFHyperlink link =null;
		if(address != null){
			link = new HSSFHyperlink(HSSFHyperlink.LINK_DOCUMENT);
			link.setAddress(address);
			source.setHyperlink(link);
		}
	}

	/**
	 * 获取最底层的基础类型
	 * @param et
	 * @return
	 */
	public static String getRootType(ElementType et) {
		// A restriction resolves to its root base type's id; any other type is its own root.
		if(et instanceof RestrictionType) {
			RestrictionType res = (RestrictionType )et;
			return res.getRootBaseType().getId();
		}
		return et.getId();
	}

	public List<String> getEnumerationList(ElementEx field) {
		List<String> strs = Lists.newArrayList();
		
		// Only restriction and sub-enum types list values. A null type, any other type, or null
		// enumerations give an empty list.
		if(field.getTypeObj() != null && (field.getTypeObj()  instanceof RestrictionType) ) {
			RestrictionType rt = (RestrictionType )field.getTypeObj() ;
			if(rt.getEnumerations() != null ) {
				List<Enumeration> enums = rt.getEnumerations();
				for (Enumeration enu : enums) {
					// Each entry is "value--longname", e.g. value 01 with long name Open gives
					// "01--Open".
					strs.add(enu.getValue() + "--" + enu.getLongname());
				}
			}
		}else if(field.getTypeObj() != null && (field.getTypeObj()  instanceof SubEnum) ) {
			SubEnum rt = (SubEnum )field.getTypeObj() ;
			if(rt.getEnumerations() != null ) {
				List<Enumeration> enums = rt.getEnumerations();
				for (Enumeration enu : enums) {
					strs.add(enu.getValue() + "--" + enu.getLongname());
				}
			}
		}
		

		return strs;
	}
	public String  getLongname(String longname ){
		// Removes spaces, full-width and ASCII brackets and the listed punctuation, e.g. "Acct No.
		// (Main)" becomes "AcctNoMain". Other characters pass through, and a null argument throws.
		return longname.replace(" ", "").replace("（", "").replace("）", "")
		.replace("/", "").replace("\\", "").replace("[", "").replace("]", "")
		.replace(":", "").replace("*", "").replace("(", "").replace(")", "")
		.replace(";", "").replace("\"", "").replace("!", "").replace("|", "")
		.replace("&", "").replace("#", "").replace(",", "").replace(".", "")
		.replace("@", "");
	}
	
	
	/**
	 * 查找相同内容的坐标，并创建超链接
	 * @param cellSrc 源内容单元格
	 * @param srcValue 要匹配的值 
	 * @param sheet
	 * @param colNm
	 * @return
	 */
	private String findSameContentAddress(HSSFCell cellSrc ,String srcValue,HSSFSheet  sheet,int colNm) {
		int lastNm = sheet.getLastRowNum();
		// getLastRowNum() is the index of the last row, so it is searched too. A missing row (an
		// empty sheet has none) has nothing to match.
		for (int i=0;i<=lastNm;i++) { 
			HSSFRow row = sheet.getRow(i);
			if(row == null)
				continue;
			HSSFCell cell = row.getCell(colNm);
			if(cell!= null ){
				String value = cell.getStringCellValue();
				// Blank cells never match. The first row whose cell equals srcValue wins, and
				// later rows are not checked.
				if(StringUtil.isNotEmpty(value) && srcValue.equals(value)){
					HSSFSheet sheetSrc = cellSrc.getSheet();
					int rowIndex = cellSrc.getRowIndex();
					int colIndex = cellSrc.getColumnIndex();
					// Builds a Sheet!A1 style address: column index 2 at row index 4 gives C5,
					// because the address counts rows from 1.
					String srcAddress = sheetSrc.getSheetName() + "!" + CellReference.convertNumToColString(colIndex) + (rowIndex+1);
					HSSFHyperlink link = new HSSFHyperlink(HSSFHyperlink.LINK_DOCUMENT);
					link.setAddress(srcAddress);
					cell.setHyperlink(link);
					// Returns the matched cell's address so the caller can link source to it.
					return sheet.getSheetName() + "!" + CellReference.convertNumToColString(colNm) + (i+1);
				}
			}
		}
		return null;
	}

	
	public String getNullable(Field field) {
		
		// A null flag counts as not nullable and yields "N".
		if(field.getNullable() != null && field.getNullable()){
			return "Y";
		}else{
			return "N";
		}
	}
	
	
	
	/**
	 * The cache is static and keyed by the workbook and HSSFCellModel.toString(), so it is shared
	 * by the sheets of one workbook. Styles belong to one workbook, so the next workbook gets its
	 * own.
	 */
	public static Map<String,HSSFCellStyle> styleCache = new HashMap<String, HSSFCellStyle>();
	
	/**
	 * 创建行并向指定行写入内容
	 * @param contents
	 * @param sheet
	 */
	public static void createRow(List<HSSFCellModel[]> contents,HSSFSheet sheet) {
		// New rows go after the existing ones. An empty sheet starts at row 0; otherwise rows 0 to
		// 4 present means the first new row is 5.
		int num = (sheet.getPhysicalNumberOfRows() == 0?0:sheet.getLastRowNum()+1);
		HSSFCellStyle style  =null;
		//创建多行
		for(int i=0;i<contents.size();i++) {
			HSSFRow row = sheet.createRow(i + num);
			row.setHeight(ROWHEIGHT);
			HSSFCellModel[] ssws = contents.get(i);
			// An empty model array still gets a row holding one blank cell.
			if(ssws.length == 0){
				row.createCell(0);
			}else{
				String key=null;
				
				//创建多列
				for(int j=0; j< ssws.length ;j++){
					HSSFCell cell = row.createCell(j);
					HSSFCellModel ssw = ssws[j];
					key = System.identityHashCode(sheet.getWorkbook()) + ":" + ssw.toString();
					// On a cache hit, the settings below change the shared style object in place,
					// so every cell already using it sees them.
					if(styleCache.get(key) == null )
						style = sheet.getWorkbook().createCellStyle();
					else 
						style = styleCache.get(key);
					if(!NULL.equals(ssw.getContent())){
						cell.setCellValue(ssw.getContent());
					}
					// A null property leaves the style's current value, which on a new style is
					// the workbook default.
					if(ssw.getAlign()!=null)
						style.setAlignment(ssw.getAlign());
					if(ssw.verticalAlign!=null)
						style.setVerticalAlignment(ssw.verticalAlign);
					if(ssw.getFillPattern()!=null)
						style.setFillPattern(ssw.getFillPattern());
					if(ssw.getFGC()!=null)
						style.setFillForegroundColor(ssw.getFGC());
					
					// Wrapped cells turn on wrapping and set the row back to the default height.
					if(ssw.autoWrap){
						style.setWrapText(true);
						row.setHeight(ROWHEIGHT);
					}
					
					// The new font replaces the style's font, including on a cached style shared
					// with earlier cells.
					if(ssw.getFont() != null ){
						// Each cell with font settings gets a font of its own.
						HSSFFont font = sheet.getWorkbook().createFont();
						if(ssw.getFont().getFontHeight() != null )
							font.setFontHeight(ssw.getFont().getFontHeight());
						if(ssw.getFont().getBoldweight() != null)
							font.setBoldweight(ssw.getFont().getBoldweight());				//粗体
						if(ssw.getFont().getUnderline() != null)
							font.setUnderline(ssw.getFont().getUnderline());
						style.setFont(font );
					}
					
				    // Every cell gets thin borders on all four sides, whatever the model holds.
				    short s = HSSFCellStyle.BORDER_THIN;
				    style.setBorderLeft(s);  
				    style.setBorderBottom(s);
				    style.setBorderRight(s);
				    style.setBorderTop(s);
					cell.setCellStyle(style);
					// Stored after styling, so the next cell in this workbook with the same key
					// reuses this style.
					styleCache.put(key, style);
				}
			}
		}
	}
	
}

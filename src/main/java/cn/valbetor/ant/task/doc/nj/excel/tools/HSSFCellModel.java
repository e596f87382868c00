/*
 * Describes one spreadsheet cell: its text plus optional alignment, fill, foreground colour, font,
 * hyperlink, wrap flag and vertical alignment. A null field or a false autoWrap means the option
 * is not given. Instances are built as 8-cell row arrays and handed with a sheet to createRow. The
 * overloaded constructors set different subsets of these fields.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import org.apache.poi.common.usermodel.Hyperlink;

/**
 * 单元格模型
 *
 */
public class HSSFCellModel {
	
	public String content;
	
	public Short align = null;
	
	public Short fillPattern = null;
	
	public Short FGC = null;
	
	public FontModel font = null;
	
	/**
	 * No constructor sets the hyperlink; it can only be assigned through the field or setLink.
	 */
	public Hyperlink link = null ;
	
	public boolean autoWrap = false;
	
	public Short verticalAlign = null ;
	
	public HSSFCellModel(String content){
		this.content = content ; 
	}
	
	/**
	 * The second and third Shorts here mean align and verticalAlign, while the four-argument form
	 * below reads them as align and fillPattern, so overload choice changes meaning.
	 */
	public HSSFCellModel(String content,Short align,Short verticalAlign){
		this.content = content ; 
		this.align = align;
		this.verticalAlign = verticalAlign;
	}
	
	public HSSFCellModel(String content,Short align,Short verticalAlign,boolean autoWrap){
		this.content = content ; 
		this.align = align;
		this.verticalAlign = verticalAlign;
		this.autoWrap = autoWrap;
	}
	
	public HSSFCellModel(String content, Short align, Short fillPattern ,
			Short fgc, boolean autoWrap) {
		this.content = content;
		this.align = align;
		this.fillPattern = fillPattern;
		this.FGC = fgc;
		this.autoWrap = autoWrap;
	}
	
	/**
	 * The overload the error-code sheets use: align, fill pattern and foreground colour, with
	 * vertical alignment left null and autoWrap false.
	 */
	public HSSFCellModel(String content,Short align,
			Short fillPattern ,Short fgc){
		this.content = content;
		this.align = align;
		this.fillPattern= fillPattern;
		this.FGC = fgc;
	}
	
	public HSSFCellModel(String content,Short align,
			Short fillPattern ,Short fgc,FontModel font){
		this.content = content;
		this.align = align;
		this.fillPattern= fillPattern;
		this.FGC = fgc;
		this.font = font;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Short getAlign() {
		return align;
	}

	public void setAlign(Short align) {
		this.align = align;
	}
	
	public Short getFillPattern() {
		return this.fillPattern;
	}

	public void setFillPattern(Short fillPatterns) {
		this.fillPattern = fillPatterns;
	}

	public Short getFGC() {
		return FGC;
	}

	public void setFGC(Short fGC) {
		FGC = fGC;
	}
	

	public FontModel getFont() {
		return font;
	}

	public void setFont(FontModel font) {
		this.font = font;
	}

	public Hyperlink getLink() {
		return link;
	}

	public void setLink(Hyperlink link) {
		this.link = link;
	}

	
	public boolean isAutoWrap() {
		return autoWrap;
	}

	public void setAutoWrap(boolean autoWrap) {
		this.autoWrap = autoWrap;
	}
	
	public Short getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(Short verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	/**
	 * Content and link are left out of this text, so two cells with different text can print the
	 * same.
	 */
	@Override
	public String toString() {
		return "align=" + align + ", fillPattern="
				+ fillPattern + ", FGC=" + FGC + ", font=" + font
				+ ", autoWrap=" + autoWrap + ", verticalAlign=" + verticalAlign;
	}
	

	
}

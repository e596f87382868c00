/*
 * Carries optional font settings for a cell model as nullable wrapper fields, where null means the
 * setting is not given. The error-code document passes one with only fontHeight 220 and a bold
 * weight set. Fields are public and also exposed through getters and setters.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

public class FontModel {
	
	public Short font = null;
	
	public Short border = null;
	
	public Short fontHeight = null;
	
	public Short boldweight = null;
	
	public Short color = null;
	
	public Byte underline = null;
	
	/**
	 * Arguments follow field order (font, border, fontHeight, boldweight, color, underline); all
	 * but the last are Short, so swapping two compiles silently.
	 */
	public FontModel(Short font,Short border,Short fontHeight,Short boldweight,Short color,Byte underline){
		this.font = font;
	this.border = border;
	this.fontHeight = fontHeight;
	this.boldweight = boldweight;
	this.color = color;
	this.underline = underline;
	}

	public Short getFont() {
		return font;
	}

	public void setFont(Short font) {
		this.font = font;
	}

	public Short getBorder() {
		return border;
	}

	public void setBorder(Short border) {
		this.border = border;
	}

	public Short getFontHeight() {
		return fontHeight;
	}

	public void setFontHeight(Short fontHeight) {
		this.fontHeight = fontHeight;
	}

	public Short getBoldweight() {
		return boldweight;
	}

	public void setBoldweight(Short boldweight) {
		this.boldweight = boldweight;
	}

	public Short getColor() {
		return color;
	}

	public void setColor(Short color) {
		this.color = color;
	}

	public Byte getUnderline() {
		return underline;
	}

	public void setUnderline(Byte underline) {
		this.underline = underline;
	}


}

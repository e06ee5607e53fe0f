/*
 * Holds one run of text with its formatting: emphasis flags, font name, font size and color. Every
 * format field starts unset (false, null or size 0), and isSimpleText reports whether it still is.
 * cloneFormat starts a new run in the same style.
 */
package vi.mdf.nodsl.modeling.util.richtext;

/**
 * Текст и его параметры в rich text
 */
class TextContent {
	private String _text;
	
	private boolean _bold;
	private boolean _italic;
	private boolean _underlined;
	private boolean _strikedOut;
	private String _fontName;
	/**
	 * Any value below 1, including the default 0, counts as no size set.
	 */
	private int _fontSize;
	/**
	 * Null means no color set; the same holds for _fontName.
	 */
	private String _color;
	
	public TextContent() { 
	}
	
	public TextContent(String text) {
		_text = text;
	}

	public boolean isBold() {
		return _bold;
	}

	public boolean isItalic() {
		return _italic;
	}

	public boolean isUnderlined() {
		return _underlined;
	}

	public String getFontName() {
		return _fontName;
	}

	public int getFontSize() {
		return _fontSize;
	}

	public String getColor() {
		return _color;
	}

	public String getText() {
		return _text;
	}
	
	/**
	 * Текст, который не имее никаких параметров
	 * @return true, простой текст, false - выделение, цвет или нестандартный шрифт 
	 */
	public boolean isSimpleText() {
		// All seven format fields must be unset: a run with only _fontSize 12 is not simple, one
		// with _fontSize 0 and nothing else set is.
		if (  !_bold && !_italic && !_underlined && !_strikedOut && _fontName == null && _fontSize < 1 && _color == null )
			return true;
		return false;
	}

	public void setText(String text) {
		_text = text;
	}

	public void setBold(boolean bold) {
		_bold = bold;
	}

	public void setItalic(boolean italic) {
		_italic = italic;
	}

	public void setUnderlined(boolean underlined) {
		_underlined = underlined;
	}

	public void setFontName(String fontName) {
		_fontName = fontName;
	}

	public void setFontSize(int fontSize) {
		_fontSize = fontSize;
	}

	public void setColor(String color) {
		_color = color;
	}

	public boolean isStrikedOut() {
		return _strikedOut;
	}

	public void setStrikedOut(boolean striked) {
		_strikedOut = striked;
	}

	/**
	 * Copies every format field but not the text, so the clone's text stays null until setText is
	 * called.
	 */
	public TextContent cloneFormat() {
		TextContent clone = new TextContent();
		
		clone.setBold(_bold);
		clone.setColor(_color);
		clone.setFontName(_fontName);
		clone.setFontSize(_fontSize);
		clone.setItalic(_italic);
		clone.setStrikedOut(_strikedOut);
		clone.setUnderlined(_underlined);
		
		return clone;
	}
}

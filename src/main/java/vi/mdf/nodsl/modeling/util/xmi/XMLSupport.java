/*
 * Writes XML markup to a Writer piece by piece, and cleans or escapes text for XML 1.0. The open,
 * close, empty and value element methods share one indentation buffer. An indented open element
 * adds one indent unit after its tag is written, and an indented close element removes one unit
 * before writing, so nested opens and closes must be paired with the same indent flag. Only the
 * element text given to appendValueElement goes through xmlEscape; attribute values are written as
 * given. The two static helpers keep no state and can be used on their own.
 */
package vi.mdf.nodsl.modeling.util.xmi;

import aquintos.log.Log;
import aquintos.uuid.UUIDFactory;

import java.io.IOException;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.Map;

public class XMLSupport {

	/**
	 * Current indentation prefix, grown and shrunk by one _indentString per nesting level.
	 */
	private StringBuffer _indent;
	private String _indentString;
	private static String EMPTY_STRING = "";
	/**
	 * When true, a null attribute value in appendOpenElement is reported through the log.
	 */
	private boolean _doErrorOutput;

	/**
	 * Starts with an empty prefix and two spaces per nesting level.
	 */
	public XMLSupport(final boolean theDoErroroutput) {
		resetIndent();
		setIndentString("  ");
		_doErrorOutput = theDoErroroutput;
	}

	public void appendOpenElement(final Writer theXml,
			final String theName,
			final Map<String, CharSequence> theAttr,
			final boolean theIndent) throws IOException {
		if (theIndent) {
			theXml.write(getIndent());
		}
		theXml.write('<');
		theXml.write(theName);
		if (theAttr != null) {
			for (final Map.Entry<String, CharSequence> entry : theAttr.entrySet()) {

				final String attrName = entry.getKey();
				CharSequence attrValue = entry.getValue();
				// A null value is replaced by a new "GSUUID_"-prefixed id, so every attribute
				// written here has a value; the replacement differs on each call.
				if (attrValue == null) {
					attrValue = new StringBuilder("GSUUID_").append(UUIDFactory.createUUID()).toString();
					if (_doErrorOutput) {
						Log.printInfoText("the attribute {0} has no value (=null) on tag {1} set to {2}",
								new Object[] { attrName, theName, attrValue });
					}
				}
				theXml.write(' ');
				theXml.write(attrName);
				theXml.write('=');
				theXml.write('"');
				theXml.write(attrValue.toString());
				theXml.write('"');
			}
		}
		theXml.write(">");

		if (theIndent) {
			increaseIndent();
		}
	}

	public void appendCloseElement(final Writer theXml, final String theName, final boolean theIndent)
	throws IOException {
		// Shrinking before writing puts the closing tag at the same level as its opening tag; for
		// example, after one indented open the prefix is two spaces, and this close writes it with
		// none.
		if (theIndent) {
			decreaseIndent();
		}
		if (theIndent) {
			theXml.write(getIndent());
		}

		theXml.write("</");
		theXml.write(theName);
		theXml.write(">");
	}

	public void appendEmptyElement(final Writer theXml,
			final String theName,
			final @SuppressWarnings("rawtypes") Map theAttr,
			final boolean theIndent)
	throws IOException {
		appendEmptyElement(theXml, theName, false, theAttr, theIndent);
	}

	public void appendEmptyElement(final Writer theXml,
			final String theName,
			final boolean handleNullValue,
			final @SuppressWarnings("rawtypes") Map theAttr,
			final boolean theIndent) throws IOException {
		if (theIndent) {
			theXml.write(getIndent());
		}
		theXml.write("<");
		theXml.write(theName);

		if (theAttr != null) {
			final Iterator<?> iter = theAttr.keySet().iterator();
			while (iter.hasNext()) {
				final String attrName = (String) iter.next();
				String attrValue = (String) theAttr.get(attrName);

				// Only with handleNullValue is a null value turned into an empty attribute,
				// written as name="".
				if (attrValue == null && handleNullValue)
				{
					attrValue = EMPTY_STRING;
				}

				theXml.write(" ");
				theXml.write(attrName);
				theXml.write('=');
				theXml.write('"');
				theXml.write(attrValue);
				theXml.write('"');
			}
		}
		theXml.write("/>");
	}

	public void appendValueElement(final Writer theXml,
			final String theName,
			final @SuppressWarnings("rawtypes") Map theAttr,
			final String theValue,
			final boolean theIndent)
	throws IOException {
		if (theIndent) {
			theXml.write(getIndent());
		}
		theXml.write("<");
		theXml.write(theName);

		if (theAttr != null) {
			final Iterator<?> iter = theAttr.keySet().iterator();
			while (iter.hasNext()) {
				final String attrName = (String) iter.next();
				final String attrValue = (String) theAttr.get(attrName);

				theXml.write(" ");
				theXml.write(attrName);
				theXml.write('=');
				theXml.write('"');
				theXml.write(attrValue);
				theXml.write('"');
			}
		}

		theXml.write(">");
		// The value must be non-null, because xmlEscape calls isEmpty on it.
		theXml.write(xmlEscape(theValue));
		theXml.write("</");
		theXml.write(theName);
		theXml.write(">");
	}

	/**
	 * removes all characters from a string which are not allowed in eXtensible Markup Language (XML) 1.0
	 * @param theValue - a string
	 * @return theValue without characters which are not allowed in eXtensible Markup Language (XML) 1.0

	 */
	public static String xmlRemoveInvalidCharacters(final String theValue) {
		if (theValue.isEmpty()) {
			return theValue;
		}
		// check the string char by char
		final StringCharacterIterator strIterator = new StringCharacterIterator(theValue);
		final StringBuffer temp = new StringBuffer();
		char ch = strIterator.first();
		while (ch != CharacterIterator.DONE) {
			// Code units from 0x7F up are kept, except the surrogate range 0xD800 to 0xDFFF, so a
			// character outside the Basic Multilingual Plane loses both halves.
			if (ch >= 0x7F) {
				if (ch > 0xD7FF && ch < 0xE000) {
					Log.warning(new StringBuilder("removed invalid character that is not allowed in XML document: ").append(
							Integer.toHexString(ch)).toString());

				} else {
					// character outside the ASCII range is kept
					temp.append(ch);
				}
			} else if (ch == 0xA) {
				temp.append(ch);
			} else if (ch <= 0x1F) {
				// Control characters other than line feed are dropped with a warning; for example,
				// "a\tb" becomes "ab".
				Log.warning(new StringBuilder("specialCharacterRemoved: ").append(Integer.toHexString(ch)).toString());
			} else {
				temp.append(ch);
			}
			ch = strIterator.next();
		}
		return temp.toString();
	}

	public static String xmlEscape(final String theValue) {
		if (theValue.isEmpty()) {
			return theValue;
		}
		// first check the string char for char
		final StringCharacterIterator strIterator = new StringCharacterIterator(theValue);
		final StringBuilder temp = new StringBuilder();
		int charCode;
		char nextChar;
		char ch = strIterator.first();
		nextChar = '\0';
		while (ch != CharacterIterator.DONE) {
			// A high surrogate is held back and joined with the following unit into one code
			// point; for example, U+1F600 is written as "&#x1f600;".
			if (Character.isHighSurrogate(ch)) {
				nextChar = ch;
			} else {
				if (nextChar != '\0') {
					// some special unicode character
					charCode = Character.toCodePoint(nextChar, ch);
					nextChar = '\0';
				} else {
					// standard character
					charCode = ch;
				}
				switch (charCode) {
					case '&':
						temp.append("&amp;");
						break;
					case '"':
						temp.append("&quot;");
						break;
					case '\'':
						temp.append("&apos;");
						break;
					case '<':
						temp.append("&lt;");
						break;
					case '>':
						temp.append("&gt;");
						break;
					// Line feed, carriage return and tab are written as numeric references rather
					// than as raw characters.
					case 0x0A:
						temp.append("&#xA;");
						break;
					case 0x0D:
						temp.append("&#xD;");
						break;
					case 0x09:
						temp.append("&#x9;");
						break;
					default:
						// Anything from 0x7F up becomes a lowercase hex reference, so é (0xE9)
						// becomes "&#xe9;". Other control codes are dropped with a warning, and
						// printable ASCII is copied as is.
						if (charCode >= 0x7F)
						// > ascii
						{
							temp.append(String.format("&#x%x;", charCode));
						} else if (charCode <= 0x1F)
						// control codes are not allowed by XML
						{
							Log.warning(new StringBuilder("specialCharacterRemoved: ").append(Integer.toHexString(ch))
									.toString());
						} else {
							temp.append(ch);
						}
				}
			}
			ch = strIterator.next();
		}
		return temp.toString();
	}

	public void setIndentString(final String theNewIndent) {
		this._indentString = theNewIndent;
	}

	public String getIndent() {
		return _indent.toString();
	}

	public void increaseIndent() {
		_indent.append(_indentString);
	}

	/**
	 * Removes exactly one _indentString from the end, so it must follow a matching increaseIndent
	 * while the same indent string is in place.
	 */
	public void decreaseIndent() {
		_indent.delete(_indent.length() - _indentString.length(), _indent.length());
	}

	public void resetIndent() {
		_indent = new StringBuffer("");
	}
}

package com.ibm.websphere.personalization.ui.tag;

/**
 * Utility class for decoding formatted strings.  If initially constructed with
 * a StringBuffer or a String, the individual tokens can then be extracted 
 * via the 'parse' methods.  Note that these advance past the indicated token
 * in the underlying StringBuffer.
 * 
 *  
 */
public class StringEncoder {
	private static final String COPYRIGHT =
		"Licensed Materials - "
			+ "Property of IBM, 5724-E76, 5655-R17, and 5655-M44, "
			+ "(C) Copyright IBM Corp. 2001, 2009 - All Rights reserved. US Government "
			+ "Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Separates the Key from the Value of a Key/Value pair in encoded form.
	 */
	private static final char KEY_SEPARATOR = '=';

	/**
	 * Separates the Key/Value pairs of a series in encoded form.
	 */
	private static final char PAIR_SEPARATOR = ';';

	/**
	 * Escapes the subsequent character
	 */
	private static final char ESCAPE_CHAR = '\\';

	/**
	 * Position in current buffer while decoding... -1 = unused; 0 = prepped;
	 * n>0 = decoding
	 */
	private int _bufferPosition = -1;
	
	/**
	 * The underlying StringBuffer. 
	 */
	private StringBuffer _sbf = null;

	/**
	 * Leaves no buffer, so hasTokens is false and every parse method returns null.
	 */
	public StringEncoder() {
		// empty
	}

	/**
	 * Constructs a <code>StringEncoder</code> from the given String.
	 * 
	 * @param s
	 *            The string to be decoded.
	 */
	public StringEncoder(String s) {
		// A null string leaves no buffer, so this acts like the empty constructor apart from the
		// position.
		if (s != null)
			_sbf = new StringBuffer(s);

		_bufferPosition = 0;

	}
	/**
	 * Constructs a <code>StringEncoder</code> from the given StringBuffer.
	 * 
	 * @param sb
	 *            The StringBuffer to be decoded.
	 */
	public StringEncoder(StringBuffer sb) {
		// Shares the caller's buffer rather than copying it. Parsing only moves _bufferPosition
		// and never changes the buffer.
		_sbf = sb;
		_bufferPosition = 0;
	}

	/**
	 * Encodes the passed String, returning the result.
	 * 
	 * @param sIn
	 *            The String to be encoded.
	 */
	public String encode(String sIn) {
		String sOut = null;
		if (sIn != null) {
			StringBuffer tbuf = new StringBuffer();

			char[] schar = sIn.toCharArray();
			for (int i = 0; i < schar.length; i++) {
				// Falls through on purpose so all three special characters get a backslash in
				// front. For example, a=b;c becomes a\=b\;c and a lone \ becomes \\.
				switch (schar[i]) {
					case PAIR_SEPARATOR :
					case KEY_SEPARATOR :
					case ESCAPE_CHAR :
						tbuf.append(ESCAPE_CHAR);
				}
				tbuf.append(schar[i]);
			}

			sOut = tbuf.toString();
		}

		return sOut;
	}

	/**
	 * Specialized version of 'encode(String)' that appends to the passed
	 * StringBuffer directly.
	 * 
	 * @param s
	 *            same as for 'encode(String)'.
	 * @param buf
	 *            StringBuffer onto which encoded output will be appended.
	 */
	public void encode(String s, StringBuffer buf) {

		// Appends nothing for a null string, while encode(String) returns null for it.
		if (s != null) {
			char[] schar = s.toCharArray();
			for (int i = 0; i < schar.length; i++) {
				switch (schar[i]) {
					case PAIR_SEPARATOR :
					case KEY_SEPARATOR :
					case ESCAPE_CHAR :
						buf.append(ESCAPE_CHAR);
				}
				buf.append(schar[i]);
			}
		}
	}

	/**
	 * Specialized 'decode' method for StringBuffers.
	 * 
	 * @param sb
	 *            StringBuffer to be decoded.
	 * @return The decoded string.
	 */
	public String decode(StringBuffer sb) {
		String sOut = null;

		if (sb != null) {
			StringBuffer sb2 = new StringBuffer();
			char c = 0;
			for (int i = 0; i < sb.length(); i++) {
				c = sb.charAt(i);
				if (c == ESCAPE_CHAR) {
					// A backslash that ends the buffer has nothing to escape and is kept as it is.
					// For example, a\=b decodes to a=b.
					if (i + 1 < sb.length()) {
						c = sb.charAt(++i);
						sb2.append(c);
					} else
						sb2.append(c);
				} else
					sb2.append(c);
			}
			sOut = sb2.toString();
		}

		return sOut;
	}

	/**
	 * Breaks down the passed string, returning the result.
	 * 
	 * @param s
	 *            String to be decoded.
	 * @return The decoded string.
	 */
	public String decode(String s) {
		String sOut = null;

		if (s != null) {
			StringBuffer tbuf = new StringBuffer();

			char[] schar = s.toCharArray();
			char c = 0;
			for (int i = 0; i < schar.length; i++) {
				c = schar[i];
				// Does not split on separators; it only removes escapes, so it undoes encode for a
				// single value.
				if (c == ESCAPE_CHAR) {
					if (i + 1 < schar.length)
						c = schar[++i];

					tbuf.append(c);

				} else
					tbuf.append(c);
			}
			sOut = tbuf.toString();
		}

		return sOut;
	}

	/**
	 * Appends the KEY_SEPARATOR character to the provided StringBuffer which
	 * allows multiple correlated values to be stored within a single value.
	 * 
	 * @param buf
	 *            StringBuffer to be appended.
	 */
	public void separateKey(StringBuffer buf) {
		buf.append(KEY_SEPARATOR);
	}

	/**
	 * Appends the PAIR_SEPARATOR character to the provided StringBuffer which
	 * allows multiple correlated values to be stored within a single value.
	 * 
	 * @param buf
	 *            StringBuffer to be appended.
	 */
	public void separatePair(StringBuffer buf) {
		buf.append(PAIR_SEPARATOR);
	}

	/**
	 * Indicates whether or not there are more tokens in the underlying string.
	 * If true, indicates that it is safe to call any one of the token retrieval
	 * method and expect a valid response.
	 * 
	 * @return Whether or not there are more tokens.
	 */
	public boolean hasTokens() {
		return ((_sbf != null) && (_bufferPosition < _sbf.length()));
	}

	/**
	 * Parses the next Key/Value pair representing the Key only. The Key
	 * separator is left for 'parseValue()'. If there are no more
	 * characters in the String buffer, null is returned. An empty String ("")
	 * is returned for an empty Key, e.g. if "=1;" is the remainder, an empty
	 * String is returned for the Key=1. If the separator occurs first, e.g.
	 * ";2=3", then null is also returned for the Key.
	 * 
	 * @return The found <B>Key</B> token, or null.
	 */
	public String parseKey() {
		String tval = null;

		// - Don't decode if no buffer or at end of buffer...
		if ((_sbf != null) && (_bufferPosition < _sbf.length())) {
			StringBuffer buf = new StringBuffer();
			char c = 0;
			int iCode = 0; // 0 = Normal, 1 = (next) escaped

			// Check for null case
			c = _sbf.charAt(_bufferPosition);
			// Leaves the '=' in place so parseValue can skip it; the key is empty here.
			if (c == KEY_SEPARATOR) {
				tval = "";
			} else if (c == PAIR_SEPARATOR) {
				// A leading ';' means the pair has no key; it is consumed and null is returned.
				tval = null;
				_bufferPosition++;
			} else {
				// Key has at least one character
				while (_bufferPosition < _sbf.length()) {
					c = _sbf.charAt(_bufferPosition);
					if (iCode == 0) {
						if (c == ESCAPE_CHAR)
							iCode = 1;
						else if (c == KEY_SEPARATOR || c == PAIR_SEPARATOR)
							break;
						else
							buf.append(c);
					} else {
						buf.append(c);
						iCode = 0;
					}
					_bufferPosition++;
				}
				tval = buf.toString();
			}
		}

		return tval;
	}

	/**
	 * Parses and consumes the next Key/Value pair representing the Value only.
	 * It also consumes the separator character if present. Once the String
	 * buffer is exhausted, an empty String is returned once and null
	 * thereafter. An empty String ("") is returned for an empty Value, e.g. if
	 * "Cat=;Dog" is the remainder, an empty String is returned for the
	 * <B><I>Cat</I></B> Value. If the separator occurs first, e.g. ";Dog",
	 * then null is returned for the Value.
	 * 
	 * @return The found <B>Value</B> token, or null.
	 */
	public String parseValue() {
		String tval = null;

		// - Don't decode if no buffer or at end of buffer...
		if (_sbf != null) {
			if (_bufferPosition < _sbf.length()) {
				StringBuffer buf = new StringBuffer();
				char c = 0;
				int iCode = 0; // 0 = Normal, 1 = (next) escaped

				// Check for null case
				c = _sbf.charAt(_bufferPosition);
				// Skips the '=' left by parseKey. An '=' inside the value is kept, since only ';'
				// ends it.
				if (c == KEY_SEPARATOR)
					_bufferPosition++;

				// c still holds the first character, so a skipped '=' never counts as a separator
				// here.
				if (c == PAIR_SEPARATOR) {
					tval = null;
					_bufferPosition++;
				} else {
					// Value has at least one character
					while (_bufferPosition < _sbf.length()) {
						c = _sbf.charAt(_bufferPosition);
						if (iCode == 0) {
							if (c == ESCAPE_CHAR)
								iCode = 1;
							else if (c == PAIR_SEPARATOR) {
								// The ';' is consumed, so for "a=1;b=2" the position lands on b.
								_bufferPosition++;
								break;
							} else
								buf.append(c);
						} else {
							buf.append(c);
							iCode = 0;
						}
						_bufferPosition++;
					}
					tval = buf.toString();
				}
			} else if (_bufferPosition == _sbf.length()) {
				// Moves past the end so the next call returns null; hasTokens is already false
				// here.
				tval = "";
				_bufferPosition++;
			}
		}

		return tval;
	}

	/**
	 * Returns the next token, or null if none.
	 * 
	 * @return The next token.
	 */
	public String parseToken() {
		String tval = null;

		// - Don't decode if no buffer or at end of buffer...
		if (_sbf != null) {
			if (_bufferPosition < _sbf.length()) {
				StringBuffer buf = new StringBuffer();
				char c = 0;
				int iCode = 0; // 0 = Normal, 1 = (next) escaped

				// Check for null case
				c = _sbf.charAt(_bufferPosition);
				// Unlike parseValue, a leading ';' gives an empty token rather than null. '=' is
				// ordinary text here.
				if (c == PAIR_SEPARATOR) {
					tval = "";
					_bufferPosition++;
				} else {
					// Value has at least one character
					while (_bufferPosition < _sbf.length()) {
						c = _sbf.charAt(_bufferPosition);
						if (iCode == 0) {
							if (c == ESCAPE_CHAR)
								iCode = 1;
							else if (c == PAIR_SEPARATOR) {
								_bufferPosition++;
								break;
							} else
								buf.append(c);
						} else {
							buf.append(c);
							iCode = 0;
						}
						_bufferPosition++;
					}
					tval = buf.toString();
				}
			} else if (_bufferPosition == _sbf.length()) {
				// Moves past the end so this and every later call return null.
				tval = null;
				_bufferPosition++;
			}
		}

		return tval;
	}

}

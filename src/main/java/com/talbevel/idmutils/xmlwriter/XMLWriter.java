/*
 * Streams indented XML to the wrapped writer, with four spaces per level and CRLF line ends. It
 * keeps the open elements on a stack, so endTag and close know what to close and how deep to
 * indent. A start tag stays open after startTag so attr can append to it; the next tag, text,
 * comment or block closes it with '>', and endTag closes it as ' />' if nothing followed. writeXML
 * parses a markup string and replays it through these same calls, so inserted XML is reindented
 * and its end tags are matched.
 */
package com.talbevel.idmutils.xmlwriter;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Stack;

public class XMLWriter extends java.io.FilterWriter {
	protected static String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Names of the open elements, innermost on top; its size is the indent depth.
	 */
	private Stack tagStack = new Stack();
	/**
	 * True while the latest start tag still lacks its '>', so attributes may follow.
	 */
	private boolean inTag = false;
	/**
	 * True from startTag until a comment or block is written, so the end tag goes on the same line
	 * as its start, as in <a>text</a>.
	 */
	private boolean endOnSameLine = false;
	/**
	 * Approximate output column, which attr uses to wrap long tags.
	 */
	private int col = 0;
	
	public XMLWriter(java.io.Writer out) throws java.io.IOException {
		this(out, HEADER);
	}
	
	protected XMLWriter(java.io.Writer out, String header) throws java.io.IOException {
		super(out);
		if (header != null) {
			// The header is written without a line break; the first startTag supplies one.
			out.write(header);
		}
	}
	
    public void startTag(String tag) throws java.io.IOException {
		closeTag();
		out.write("\r\n");
    	for (int i=0; i<tagStack.size(); i++) {
    		out.write("    ");
    	}
		out.write("<");
		out.write(tag);
		tagStack.push(tag);
		inTag = true;
		endOnSameLine = true;
		// After the push the element sits at depth size - 1, so the column is that indent plus 1
		// for '<' plus the name. For a top-level "schema" that is 4 + 6 - 3 = 7.
		col = 4*tagStack.size() + tag.length() - 3;
    }
    
    public void attr(String name, String value) throws java.io.IOException {
    	// Each attribute adds name + value + 4 for the space, '=' and two quotes. When that would
    	// pass column 160, the attribute moves to a new line indented like the tag itself.
    	if (col + name.length() + value.length() + 4 > 160) {
			out.write("\r\n");
	    	for (int i=0; i<tagStack.size()-1; i++) {
	    		out.write("    ");
	    	}
	    	col = 4*tagStack.size() - 4;
    	}
    	out.write(" ");
    	out.write(name);
    	out.write("=\"");
    	out.write(value);
    	out.write("\"");
    	col += name.length() + value.length() + 4;
    }

    public void data(String text) throws java.io.IOException {
		// Text leaves endOnSameLine unchanged, so an element holding only text closes on the line
		// it opened.
		closeTag();
		out.write(text);
    }
    
    public void cdata(String text) throws java.io.IOException {
		closeTag();
		out.write("<![CDATA[");
		out.write(text);
		out.write("]]>");
    }

    public void closeTag() throws java.io.IOException {
    	if (inTag) {
    		out.write(">");
        	inTag = false;
        }
    }
    
    public void endTag() throws java.io.IOException {
    	// Popping an empty stack throws EmptyStackException, so each endTag needs an open element.
    	String tag = (String) tagStack.pop();
    	if (!endOnSameLine) {
			out.write("\r\n");
	    	for (int i=0; i<tagStack.size(); i++) {
	    		out.write("    ");
	    	}
    	}
    	if (inTag) {
    		out.write(" />");
        	inTag = false;
    	} else {
			out.write("</");
			out.write(tag);
			out.write(">");
    	}
    	endOnSameLine = false;
    }
    
    /**
     * The string is written raw on a new line, with no indent, and the enclosing end tag then
     * starts a new line.
     */
    public void writeBlock(String s) throws java.io.IOException {
		closeTag();
		out.write("\r\n");
		endOnSameLine = false;
		out.write(s);
    }
    
    public void writeBlockIndented(String s) throws java.io.IOException {
		closeTag();
		out.write("\r\n");
		endOnSameLine = false;
		
		StringBuffer tabIndentBuffer = new StringBuffer();
		for (int i=0; i < tagStack.size(); i++) {
			tabIndentBuffer.append("    ");
		}
		String tabIndent = tabIndentBuffer.toString();
		BufferedReader reader = new BufferedReader(new StringReader(s));
		String currLine = reader.readLine();
		// Blank lines are dropped and each remaining line gets the current indent. A CRLF is
		// written only between lines, so nothing follows the last one.
		while (currLine != null) {
			if (currLine.length() > 0) {
				out.write(tabIndent);
				out.write(currLine);
				do {
					currLine = reader.readLine();
				} while (currLine != null && currLine.length() == 0);
				if (currLine != null) {
					out.write("\r\n");
				}
			} else {
				currLine = reader.readLine();
			}
		}
    }

	/**
	 * Start and end of the latest attribute name scanned by writeXML, or -1 when none is pending;
	 * an attribute is emitted only when a quoted value follows a name.
	 */
	private int attrNameStart = -1, attrNameEnd = -1;
    public void writeXML(String s) throws java.io.IOException {
    	closeTag();
    	
    	int e = -1;
    	for (int p = 0; p < s.length(); ) {
    		char c = s.charAt(p);
    		// Comments lose one space after '<!--' and one before '-->', since comment() adds its
    		// own.
    		if (c == '<' && s.regionMatches(p, "<!--", 0, 4)) {
    			p += 4;
    			if (s.charAt(p) == ' ') {
    				p++;
    			}
    			if ((e = s.indexOf("-->", p)) == -1) {
    				throw new java.io.IOException("unterminated xml comment");
    			}
    			if (e > p && s.charAt(e-1) == ' ') {
    				e--;
    			}
    			comment(s.substring(p, e));
    			if (s.charAt(e) == ' ') {
    				e++;
    			}
    			p = e + 3;
    		} else if (c == '<' && s.regionMatches(p, "<![CDATA[", 0, 9)) {
    			p += 9;
    			if ((e = s.indexOf("]]>", p)) == -1) {
    				throw new java.io.IOException("expected CDATA terminator ]]>");
    			}
    			cdata(s.substring(p, e));
    			p = e + 3;
    		} else if (c == '<' && s.regionMatches(p, "</", 0, 2)) {
    			p += 2;
				if ((e = s.indexOf(">", p)) == -1) {
    				throw new java.io.IOException("unterminated close tag");
    			}
    			// An end tag must match the innermost open element by exact name, prefix included.
    			if (tagStack.isEmpty()) {
    				throw new java.io.IOException("got </" + s.substring(p, e) + "> when no end tag was expected");
    			} else if (!tagStack.peek().equals(s.substring(p, e))) {
    				throw new java.io.IOException("expected </" + tagStack.peek().toString() + ">, got </" + s.substring(p, e) + ">");
    			}
    			endTag();
    			p = e + 1;
    		} else if (c == '<') {
				p++;
				e = spanId(s, p);
				startTag(s.substring(p, e));
				p = e;
				inTag = true;
				attrNameEnd = -1;
				attrNameStart = -1;
    		} else if (c == '/' && s.regionMatches(p, "/>", 0, 2)) {
    			p += 2;
    			if (tagStack.isEmpty()) {
    				throw new java.io.IOException("got </" + s.substring(p, e) + "> when no end tag was expected");
    			}
    			endTag();
				inTag = false;
    		} else if (c == '>' && inTag) {
    			p++;
    			closeTag();
    			inTag = false;
    		} else if (c == '=' && inTag) {
    			p++;
    		} else if (c == '"' && inTag) {
    			p++;
    			e = s.indexOf('"', p);
    			if (attrNameStart != -1 && attrNameEnd != -1) {
    				if (e == -1) {
    					throw new java.io.IOException("expected closing quote");
    				}
    				attr(s.substring(attrNameStart, attrNameEnd), s.substring(p, e));
    				p = e+1;
    				attrNameEnd = -1;
    				attrNameStart = -1;
    			} else {
    				throw new java.io.IOException("expected attribute name");
    			}
    		} else if (Character.isWhitespace(c)) {
    			p++;
    		} else if ((Character.isLetter(c) || c == '_') && inTag) {
    			attrNameStart = p;
    			p = spanId(s, p);
    			attrNameEnd = p;
    		} else if (!inTag) {
    			e = s.indexOf('<', p);
    			if (e == -1) {
    				e = s.length();
    			}
    			data(s.substring(p, e).trim());
    			p = e;
    		} else {
    			p++;
    		}
    	}
    }
    
    public void comment(String s) throws java.io.IOException {
		closeTag();
		out.write("\r\n");
		endOnSameLine = false;
		// An empty comment is written as one space, so that it is opened like any other.
		if (s.length() == 0) {
			s = " ";
		}
		for (int p = 0; p < s.length(); p++) {
			char c = s.charAt(p);
			// CR characters are dropped and each LF becomes CRLF. Continuation lines are indented
			// five spaces beyond the tag depth, so they line up under the text after '<!-- '.
			if (c != '\r') {
				if (c == '\n') {
					out.write("\r\n");
				}
				if ((p == 0) || (c == '\n')) {
			    	for (int i=0; i<tagStack.size(); i++) {
			    		out.write("    ");
			    	}
					if (p == 0) {
						out.write("<!-- ");
					} else {
						out.write("     ");
					}
				}
				if (c != '\n') {
					out.write(c);
				}
			}
		}
		out.write(" -->");
    }
    
    public void close() throws java.io.IOException {
    	// Every element left open is closed, innermost first, before the wrapped writer is closed.
    	while (!tagStack.isEmpty()) {
    		endTag();
    	}
		out.write("\r\n");
    	super.close();
    }
    
    private int spanSpace(String s, int p) {
    	char c = s.charAt(p);
    	while ((c == ' ') && ((p+1) < s.length())) {
    		p++;
    		c = s.charAt(p);
    	}
    	return p;
    }
    
    /**
     * Returns the index of the first character that is not a letter, digit, ':' or '_', or the
     * length. From 1 in "<xs:element name" it returns 11.
     */
    private int spanId(String s, int p) {
    	while (p < s.length()) {
    		char c = s.charAt(p);
    		if (!Character.isLetterOrDigit(c) && (c != ':') && (c != '_')) {
    			break;
    		}
    		p++;
    	}
    	return p;
    }
}

/*
 * Writes XML Schema elements on top of the indenting XML writer; each start method opens one
 * schema element and adds its attributes, and the caller closes it later with endTag. The element
 * prefix can be changed: setXs sets the prefix used for element names, and fixNamespace rewrites
 * built-in type names given as "xs:..." to match. Occurs and Use bundle the occurrence and usage
 * attributes so they can be shared as constants. includeXsd splices the body of a schema read from
 * a stream into the current output by way of writeXML.
 */
package com.talbevel.idmutils.xmlwriter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class XSDWriter extends XMLWriter {
	/**
	 * Element prefix including its colon, as in "xs:"; startSchema builds the namespace
	 * declaration by dropping the last character.
	 */
	private String xs = "xs:";
	private String ns;
	public static final String TYPE_STRING = "xs:string";
	public static final String TYPE_INT = "xs:int";
	public static final String TYPE_DECIMAL = "xs:decimal";
	public static final String TYPE_NMTOKEN = "xs:NMTOKEN";
	
	/**
	 * Occurrence settings for elements, groups and compositors. min and max are written as
	 * attribute values, and attr measures their length, so they must not be null.
	 */
	public static class Occurs {
		String min;
		String max;
		String fixed;
		String def;
		
		public Occurs(String min, String max, String fixed, String def) {
			this.min = min;
			this.max = max;
			this.fixed = fixed;
			this.def = def;
		}
		
		public void write(XSDWriter out) throws java.io.IOException {
			// Values of "1" are left out as the schema default, so OCCURS_REQUIRED writes no
			// attributes and OCCURS_OPTIONAL writes only minOccurs="0".
			if (!"1".equals(min)) {
				out.attr("minOccurs", min);
			}
			if (!"1".equals(max)) {
				out.attr("maxOccurs", max);
			}
			if (fixed != null) {
				out.attr("fixed", fixed);
			}
			if (def != null) {
				out.attr("default", def);
			}
		}
	}
	
	public static final Occurs OCCURS_PROHIBITED = new Occurs("0", "0", null, null);
	public static final Occurs OCCURS_REQUIRED = new Occurs("1", "1", null, null);
	public static final Occurs OCCURS_OPTIONAL = new Occurs("0", "1", null, null);
	public static final Occurs OCCURS_1_MORE   = new Occurs("1", "unbounded", null, null);
	public static final Occurs OCCURS_0_MORE   = new Occurs("0", "unbounded", null, null);
	
	/**
	 * Usage settings for attributes; each null field is left out.
	 */
	public static class Use {
		String use;
		String fixed;
		String def;
		
		public Use(String use, String fixed, String def) {
			this.use = use;
			this.fixed = fixed;
			this.def = def;
		}
		
		public void write(XSDWriter out) throws java.io.IOException {
			if (use != null) {
				out.attr("use", use);
			}
			if (fixed != null) {
				out.attr("fixed", fixed);
			}
			if (def != null) {
				out.attr("default", def);
			}
		}
	}
	
	public XSDWriter(java.io.Writer out) throws java.io.IOException {
		super(out);
	}
	
	public XSDWriter(java.io.Writer out, String header) throws java.io.IOException {
		super(out, header);
	}
	
	public String getXs() {
		return xs;
	}
	
	/**
	 * This affects only tags started after the call. Set it before startSchema so the prefix
	 * declared there matches the element names.
	 */
	public void setXs(String xs) {
		this.xs = xs;
	}
	
	public static final Use USE_REQUIRED   = new Use("required", null, null);
	public static final Use USE_OPTIONAL   = new Use("optional", null, null);
	public static final Use USE_PROHIBITED = new Use("prohibited", null, null);

	public void startSchema(String ns, String targetNamespace) throws java.io.IOException {
		this.ns = ns;
		startTag(xs + "schema");
		attr("xmlns:" + ns, targetNamespace);
		attr("targetNamespace", targetNamespace);
		attr("elementFormDefault", "qualified");
		attr("attributeFormDefault", "unqualified");
		// With an empty prefix no xmlns declaration is written; otherwise "xs:" yields xmlns:xs.
		if (xs.length() > 0) {
			attr("xmlns:" + xs.substring(0, xs.length()-1), "http://www.w3.org/2001/XMLSchema");
		}
	}
	
	/**
	 * WSDLWriter declares a method with this signature, which takes the place of this one on that
	 * writer.
	 */
	public void startImport(String importNamespace, String schemaLocation) throws java.io.IOException {
		startTag(xs + "import");
		attr("namespace", importNamespace);
		attr("schemaLocation", schemaLocation);
	}
	
	public void startElement(String name, String type, Occurs occurs) throws java.io.IOException {
		startElement(name, type, occurs, null);
	}
	
	public void startElement(String name, String type, Occurs occurs, Boolean bNillable) throws java.io.IOException {
		startTag(xs + "element");
		attr("name", name);
		// A null type or occurs leaves those attributes out, and a null bNillable leaves out
		// nillable.
		if (type != null) {
			attr("type", fixNamespace(type));
		}
		if (occurs != null) {
			occurs.write(this);
		}
        if (bNillable != null) {
            attr("nillable", bNillable.toString());
        }
	}
	
	public void startElementRef(String ref, Occurs occurs) throws java.io.IOException {
		startTag(xs + "element");
		attr("ref", ref);
		if (occurs != null) {
			occurs.write(this);
		}
	}
	
	public void startAttribute(String name, String type, Use use) throws java.io.IOException {
		startTag(xs + "attribute");
		attr("name", name);
		if (type != null) {
			attr("type", fixNamespace(type));
		}
		if (use != null) {
			use.write(this);
		}
	}
	
	public void startComplexType(String name, boolean mixed) throws java.io.IOException {
		startTag(xs + "complexType");
		if (name != null) {
			attr("name", name);
		}
		if (mixed) {
			attr("mixed", "true");
		}
	}
	
	public void startSimpleType() throws java.io.IOException {
		startTag(xs + "simpleType");
	}
	
	public void startSequence(Occurs occurs) throws java.io.IOException {
		startTag(xs + "sequence");
		if (occurs != null) {
			occurs.write(this);
		}
	}
	
	public void startChoice(Occurs occurs) throws java.io.IOException {
		startTag(xs + "choice");
		if (occurs != null) {
			occurs.write(this);
		}
	}
	
	public void startAll(Occurs occurs) throws java.io.IOException {
		startTag(xs + "all");
		if (occurs != null) {
			occurs.write(this);
		}
	}
	
	public void startGroupRef(String ref, Occurs occurs) throws java.io.IOException {
		startTag(xs + "group");
		attr("ref", ref);
		if (occurs != null) {
			occurs.write(this);
		}
	}
	
	public void startGroup(String id) throws java.io.IOException {
		startTag(xs + "group");
		attr("id", id);
	}
	
	public void startAttributeGroupRef(String ref, Use use) throws java.io.IOException {
		startTag(xs + "attributeGroup");
		attr("ref", ref);
		if (use != null) {
			use.write(this);
		}
	}
	
	public void startAttributeGroup(String id) throws java.io.IOException {
		startTag(xs + "attributeGroup");
		attr("id", id);
	}
	
	public void startSimpleContent() throws java.io.IOException {
		startTag(xs + "simpleContent");
	}
	
	public void startComplexContent() throws java.io.IOException {
		startTag(xs + "complexContent");
	}
	
	public void startExtension(String base) throws java.io.IOException {
		startTag(xs + "extension");
		// The base is written as given, without the prefix rewrite that startRestriction applies.
		attr("base", base);
	}
	
	public void startRestriction(String base) throws java.io.IOException {
		startTag(xs + "restriction");
		attr("base", fixNamespace(base));
	}
	
	public void startMaxExclusive(String value) throws java.io.IOException {
		startTag(xs + "maxExclusive");
		attr("value", value);
	}
	
	public void startPattern(String value) throws java.io.IOException {
		startTag(xs + "pattern");
		attr("value", value);
	}
	
	public void includeXsd(InputStream inStream, String schemaRoot) throws Exception {
		includeXsd(inStream, null, null, schemaRoot);
	}
	
	public void includeXsd(InputStream inStream, String namespace, String elementName, String schemaRoot) throws Exception {
		Reader reader = null;
		try {
			// The stream is decoded with the platform default charset and read fully into memory
			// one char at a time.
			reader = new InputStreamReader(inStream);
			
			StringBuffer buf = new StringBuffer(10000);
			int ic;
			while ((ic = reader.read()) != -1) {
				buf.append((char)ic);
			}
			
			// Handle namespace, change %TARGETNAMESPACE% to correct namespace
			int iTns = buf.indexOf("%TARGETNAMESPACE%");
			while (iTns > 0) {
				int e1 = iTns + "%TARGETNAMESPACE%".length();
				buf.replace(iTns, e1, namespace);
				iTns = buf.indexOf("%TARGETNAMESPACE%");
			}
			// Handle schema root, change %SCHEMALOCATION% to correct location
			int iSchemaLoc = buf.indexOf("%SCHEMALOCATION%");
			while (iSchemaLoc > 0) {
				int e1 = iSchemaLoc + "%SCHEMALOCATION%".length();
				buf.replace(iSchemaLoc,e1,schemaRoot);
				iSchemaLoc = buf.indexOf("%SCHEMALOCATION%");
			}
            
			// Handle root and major element name, change %ELEMENTNAME% to correct name
			int iEltName = buf.indexOf("%ELEMENTNAME%");
			while (iEltName > 0) {
				int e2 = iEltName + "%ELEMENTNAME%".length();
				buf.replace(iEltName, e2, elementName);
				iEltName = buf.indexOf("%ELEMENTNAME%");
			}
            
            // change prefix nst: to tns:
            int iPrefix = buf.indexOf("nst:");
            while (iPrefix > 0)
            {
                int e2 = iPrefix + "nst:".length();
                buf.replace(iPrefix, e2, "tns:");
                iPrefix = buf.indexOf("nst:");
            }
            
			// The code removes everything up to the end of the <xs:schema ...> start tag,
			// including any XML declaration before it, and everything from </xs:schema> on. This
			// leaves only the schema's children.
			int p = buf.indexOf("<xs:schema");
			if (p != -1)
			{
				p = buf.indexOf(">", p);
				if (p != -1)
				{
					buf.delete(0, p+1);
				}
			}
			
			p = buf.indexOf("</xs:schema>");
			if (p != -1)
			{
				buf.delete(p, buf.length());
			}
			
			// Only the first xs:import is removed, up to the next '/>'.
			p = buf.indexOf("<xs:import");
			if (p != -1)
			{
				int e = buf.indexOf("/>", p);
				if (e != -1)
				{
					buf.delete(p, e+2);
				}
			}
			
			// writeXML re-emits the body at the current nesting depth. Its end tags are checked
			// against the elements open at that point, including those the caller opened.
			writeXML(buf.toString());
		}
		finally {
			// Closing the reader also closes the given stream.
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	/**
	 * Only names starting with "xs:" are rewritten. After setXs("xsd:"), "xs:string" becomes
	 * "xsd:string", while "tns:Foo" is kept.
	 */
	private String fixNamespace(String s) {
		if (s.startsWith("xs:")) {
			return xs + s.substring(3);
		} else {
			return s;
		}
	}
}

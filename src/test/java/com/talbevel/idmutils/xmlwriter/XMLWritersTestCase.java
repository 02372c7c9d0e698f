/*
 * Drives XMLWriter, XSDWriter and WSDLWriter through start, attribute and end calls in document
 * order and checks the text they produce. Some tests compare against exact strings, and others
 * hand the output to the JDK's schema factory or its namespace-aware DOM parser. Several tests
 * stop calling endTag while elements are still open and rely on close() to end them all. The
 * expected strings show that lines end in CRLF and that each nesting level indents by four spaces.
 */
package com.talbevel.idmutils.xmlwriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import junit.framework.TestCase;

/**
 * XMLWriter, XSDWriter and WSDLWriter, checked by the JDK's XML parser and XML Schema processor.
 */
public class XMLWritersTestCase extends TestCase {

	/**
	 * The one-argument XMLWriter constructor writes this declaration first. With a null second
	 * argument, no declaration is written, so that output starts with a bare line break.
	 */
	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	public void testXmlWriterIndentsElements() throws IOException {
		StringWriter out = new StringWriter();
		XMLWriter xml = new XMLWriter(out);
		xml.startTag("root");
		xml.attr("a", "1");
		xml.startTag("child");
		xml.data("text");
		xml.endTag();
		// A multi-line comment keeps its later lines under the text after "<!-- ". Here "second"
		// is indented 4 + 5 = 9 spaces.
		xml.comment("first\nsecond");
		xml.startTag("code");
		xml.cdata("x<y");
		xml.endTag();
		// An element ended with no content is written self-closing as "<empty />".
		xml.startTag("empty");
		xml.endTag();
		// The blank line between the two blocks is dropped, and each remaining line gets the
		// current depth's indent.
		xml.writeBlockIndented("<b>1</b>\n\n<b>2</b>");
		// Root was never ended; close() writes its end tag.
		xml.close();
		assertEquals(HEADER + "\r\n<root a=\"1\">\r\n    <child>text</child>\r\n    <!-- first\r\n         second -->"
			+ "\r\n    <code><![CDATA[x<y]]></code>\r\n    <empty />\r\n    <b>1</b>\r\n    <b>2</b>\r\n</root>\r\n",
			out.toString());
	}

	/**
	 * writeXML parses the fragment and rewrites it at the current depth. Text is trimmed ("  t  "
	 * becomes "t"), "<c/>" gains a space, and the CDATA section follows "<c />" on the same line.
	 */
	public void testWriteXmlReindentsAFragment() throws IOException {
		StringWriter out = new StringWriter();
		XMLWriter xml = new XMLWriter(out, null);
		xml.startTag("root");
		xml.writeXML("<a x=\"1\"><b>  t  </b><!-- c --><c/><![CDATA[d]]></a>");
		xml.close();
		assertEquals("\r\n<root>\r\n    <a x=\"1\">\r\n        <b>t</b>\r\n        <!-- c -->\r\n        <c />"
			+ "<![CDATA[d]]>\r\n    </a>\r\n</root>\r\n", out.toString());

		StringWriter empty = new StringWriter();
		new XMLWriter(empty, null).writeXML("<!---->");
		// An empty comment is written with three spaces between its markers.
		assertEquals("\r\n<!--   -->", empty.toString());

		// A mismatched end tag, a stray end tag and an unterminated comment must each raise
		// IOException; fail names the fragment that got through.
		String[] unbalanced = { "<a></b>", "</a>", "<a><!-- open" };
		for (String fragment : unbalanced) {
			try {
				new XMLWriter(new StringWriter()).writeXML(fragment);
				fail(fragment);
			} catch (IOException expected) {
			}
		}
	}

	public void testSchemaWithImportIsAccepted() throws Exception {
		// createTempDirectory does not create its parent, so target must already exist.
		File dir = Files.createTempDirectory(new File("target").toPath(), "xsd").toFile();
		XSDWriter other = new XSDWriter(new FileWriter(new File(dir, "other.xsd")));
		other.startSchema("o", "http://example.com/other");
		other.startSimpleType();
		other.attr("name", "code");
		other.startRestriction(XSDWriter.TYPE_STRING);
		other.startPattern("[A-Z]{3}");
		// newSchema later reads this file, so close must end the open pattern, restriction,
		// simpleType and schema and write the file out.
		other.close();

		File main = new File(dir, "main.xsd");
		XSDWriter xsd = new XSDWriter(new FileWriter(main));
		xsd.startSchema("tns", "http://example.com/main");
		// Binds the o prefix so that the attribute type "o:code" resolves to the imported simple
		// type.
		xsd.attr("xmlns:o", "http://example.com/other");
		// The relative location resolves against main.xsd, which is why both files share one
		// directory.
		xsd.startImport("http://example.com/other", "other.xsd");
		xsd.endTag();
		xsd.startElement("order", null, null);
		xsd.startComplexType(null, false);
		xsd.startSequence(null);
		xsd.startElement("item", XSDWriter.TYPE_INT, XSDWriter.OCCURS_1_MORE, Boolean.FALSE);
		xsd.endTag();
		xsd.startElement("note", XSDWriter.TYPE_STRING, XSDWriter.OCCURS_OPTIONAL);
		xsd.endTag();
		// This third endTag closes the sequence, so the attribute lands in the complex type after
		// its content model.
		xsd.endTag();
		xsd.startAttribute("code", "o:code", XSDWriter.USE_REQUIRED);
		xsd.close();

		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(main);
		String valid = "<order xmlns='http://example.com/main' code='ABC'><item>1</item><item>2</item></order>";
		schema.newValidator().validate(new StreamSource(new StringReader(valid)));
		// A lower-case code breaks the three-capital pattern, and removing every item breaks the
		// one-or-more rule. Note is optional, so the valid document can leave it out.
		String[] invalid = { valid.replace("ABC", "abc"), valid.replace("<item>1</item><item>2</item>", "") };
		for (String document : invalid) {
			try {
				schema.newValidator().validate(new StreamSource(new StringReader(document)));
				fail(document);
			} catch (org.xml.sax.SAXException expected) {
			}
		}
	}

	/**
	 * The stored schema's import is dropped and its placeholders are filled in: %ELEMENTNAME%
	 * becomes "Account" and %SCHEMALOCATION% becomes the given URL. Its nst prefix becomes the tns
	 * given to startSchema, and the copied elements sit one level under the new schema element.
	 */
	public void testIncludeXsdFillsThePlaceholders() throws Exception {
		String stored = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:import namespace=\"%TARGETNAMESPACE%\" schemaLocation=\"%SCHEMALOCATION%/base.xsd\"/>"
			+ "<xs:element name=\"%ELEMENTNAME%\" type=\"nst:Base\"/>"
			+ "<xs:element name=\"ref\" type=\"xs:anyURI\" default=\"%SCHEMALOCATION%\"/></xs:schema>";
		StringWriter out = new StringWriter();
		XSDWriter xsd = new XSDWriter(out, null);
		xsd.startSchema("tns", "urn:main");
		xsd.includeXsd(new ByteArrayInputStream(stored.getBytes()), "urn:base", "Account", "http://host/schemas");
		xsd.close();
		String written = out.toString();
		assertTrue(written, written.contains("\r\n    <xs:element name=\"Account\" type=\"tns:Base\" />"));
		assertTrue(written, written.contains("<xs:element name=\"ref\" type=\"xs:anyURI\" default=\"http://host/schemas\" />"));
		assertFalse(written, written.contains("import") || written.contains("%"));
	}

	/**
	 * The call sequence stops with the input, operation, binding and definitions still open, and
	 * close() ends them all. The parse then checks namespaces and attributes, and it checks that
	 * soap:body sits under input, operation and binding.
	 */
	public void testWsdl() throws Exception {
		StringWriter out = new StringWriter();
		WSDLWriter wsdl = new WSDLWriter(out);
		wsdl.startDefinitions("Orders");
		wsdl.startMessage("orderRequest");
		wsdl.startPartElement("body", "tns:order");
		wsdl.endTag();
		wsdl.endTag();
		wsdl.startPortType("OrderPort");
		wsdl.startOperation("place");
		wsdl.startInput("tns:orderRequest");
		wsdl.endTag();
		wsdl.endTag();
		wsdl.endTag();
		wsdl.startBinding("OrderBinding", "tns:OrderPort");
		wsdl.startSoapBinding("document", "http://schemas.xmlsoap.org/soap/http");
		wsdl.endTag();
		wsdl.startOperation("place");
		wsdl.startSoapOperation("urn:place");
		wsdl.endTag();
		wsdl.startInput();
		wsdl.startSoapBody("literal", null);
		wsdl.close();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(out.toString())));
		Element root = document.getDocumentElement();
		assertEquals("http://schemas.xmlsoap.org/wsdl/", root.getNamespaceURI());
		assertEquals("definitions", root.getLocalName());
		Element part = (Element) root.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "part").item(0);
		assertEquals("tns:order", part.getAttribute("element"));
		Element body = (Element) root.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/soap/", "body").item(0);
		assertEquals("literal", body.getAttribute("use"));
		assertEquals("binding", body.getParentNode().getParentNode().getParentNode().getLocalName());
	}
}

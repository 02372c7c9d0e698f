/*
 * Writes WSDL 1.1 documents by adding WSDL and SOAP binding elements to the schema writer it
 * extends, so a types section can be filled with XSDWriter calls on the same stream. Each start
 * method opens one tag through startTag and appends its attributes with attr while that tag is
 * still open. The caller adds any further attributes or children and then calls endTag, in XML
 * nesting order. Attributes must come before any child or text, because those close the start tag.
 */
package com.talbevel.idmutils.xmlwriter;

public class WSDLWriter extends XSDWriter {
	/**
	 * Empty prefix: startDefinitions declares the WSDL namespace as the default one, so unprefixed
	 * element names belong to it.
	 */
	private String wsdl = "";
	/**
	 * Matches the xmlns:soap declaration written by startDefinitions.
	 */
	private String soap = "soap:";
	
	public WSDLWriter(java.io.Writer out) throws java.io.IOException {
		super(out);
	}
	
	public void startDefinitions(String name) throws java.io.IOException {
		startTag(wsdl + "definitions");
		attr("name", name);
		// The target namespace and the tns prefix are fixed here, whatever name is given.
		attr("targetNamespace", "http://tews6/wsdl");
		attr("xmlns:tns", "http://tews6/wsdl");
		attr("xmlns", "http://schemas.xmlsoap.org/wsdl/");
		attr("xmlns:http", "http://schemas.xmlsoap.org/wsdl/http/");
		attr("xmlns:mime", "http://schemas.xmlsoap.org/wsdl/mime/");
		attr("xmlns:soap", "http://schemas.xmlsoap.org/wsdl/soap/");
		attr("xmlns:soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
		attr("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
	}
	
	/**
	 * This has the same signature as XSDWriter.startImport, so on this writer it takes the place
	 * of the schema import and writes a WSDL import instead. The arguments come location first,
	 * then namespace.
	 */
	public void startImport(String location, String namespace) throws java.io.IOException {
		startTag(wsdl + "import");
		attr("location", location);
		attr("namespace", namespace);
	}
	
	public void startBinding(String name, String type) throws java.io.IOException {
		startTag(wsdl + "binding");
		attr("name", name);
		attr("type", type);
	}
	
	public void startSoapBinding(String style, String transport) throws java.io.IOException {
		startTag(soap + "binding");
		attr("style", style);
		attr("transport", transport);
	}
	
	public void startOperation(String name) throws java.io.IOException {
		startTag(wsdl + "operation");
		attr("name", name);
	}
	
	public void startSoapOperation(String soapAction) throws java.io.IOException {
		startTag(soap + "operation");
		attr("soapAction", soapAction);
	}
	
	/**
	 * The bare form writes no message attribute; the overload below adds one.
	 */
	public void startInput() throws java.io.IOException {
		startTag(wsdl + "input");
	}
	
	public void startInput(String message) throws java.io.IOException {
		startTag(wsdl + "input");
		attr("message", message);
	}

	public void startOutput() throws java.io.IOException {
		startTag(wsdl + "output");
	}

	public void startOutput(String message) throws java.io.IOException {
		startTag(wsdl + "output");
		attr("message", message);
	}
	
	public void startSoapBody(String use, String parts) throws java.io.IOException {
		startTag(soap + "body");
		attr("use", use);
		// A null parts leaves the attribute out.
		if (parts != null) {
			attr("parts", parts);
		}
	}
	
	public void startSoapHeader(String use, String message, String parts) throws java.io.IOException {
		startTag(soap + "header");
		attr("message", message);
		attr("use", use);
		// The optional value is written under the attribute name part.
		if (parts != null) {
			attr("part", parts);
		}
	}

	public void startFault(String name) throws java.io.IOException {
		startTag(wsdl + "fault");
		attr("name", name);
	}

	public void startFault(String name, String message) throws java.io.IOException {
		startTag(wsdl + "fault");
		attr("name", name);
		attr("message", message);
	}

	public void startSoapFault(String name, String use) throws java.io.IOException {
		startTag(soap + "fault");
		attr("name", name);
		attr("use", use);
	}

	public void startService(String name) throws java.io.IOException {
		startTag(wsdl + "service");
		attr("name", name);
	}
	
	public void startPort(String name, String binding) throws java.io.IOException {
		startTag(wsdl + "port");
		attr("name", name);
		attr("binding", binding);
	}
	
	public void startSoapAddress(String location) throws java.io.IOException {
		startTag(soap + "address");
		attr("location", location);
	}
	
	public void startMessage(String name) throws java.io.IOException {
		startTag(wsdl + "message");
		attr("name", name);
	}
	
	public void startPartElement(String name, String element) throws java.io.IOException {
		startTag(wsdl + "part");
		attr("name", name);
		attr("element", element);
	}
	
	public void startPartType(String name, String type) throws java.io.IOException {
		startTag(wsdl + "part");
		attr("name", name);
		attr("type", type);
	}
	
	public void startPortType(String name) throws java.io.IOException {
		startTag(wsdl + "portType");
		attr("name", name);
	}
	
	public void startTypes() throws java.io.IOException {
		startTag(wsdl + "types");
	}
}

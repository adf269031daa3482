// Small replacement of the ksoap2 SOAP client (stubs/): writes the request as a SOAP 1.1
// envelope and reads the answer's body into SoapObjects.
package org.ksoap2.serialization;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	private SoapObject bodyOut;
	private SoapObject bodyIn;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn.getProperty(0);
	}

	// Written as .NET wants it: the properties in the method's namespace
	public byte[] write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body><" + bodyOut.name + " xmlns=\"" + bodyOut.namespace + "\">");
		for (PropertyInfo property : bodyOut.properties) {
			xml.append('<').append(property.name).append('>')
					.append(String.valueOf(property.value).replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(property.name).append('>');
		}
		xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Node body = factory.newDocumentBuilder().parse(in)
				.getElementsByTagNameNS(ENV, "Body").item(0);
		bodyIn = (SoapObject) ((SoapObject) read((Element) body)).getProperty(0);
	}

	// An element with child elements is a SoapObject, a leaf its text
	private static Object read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				PropertyInfo property = new PropertyInfo();
				property.setName(child.getLocalName());
				property.setValue(read((Element) child));
				object.addProperty(property);
			}
		}
		return object.getPropertyCount() > 0 ? object : element.getTextContent();
	}
}

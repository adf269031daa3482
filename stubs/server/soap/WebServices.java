// Stand-in for the outside SOAP web services (DigitalKittyParty.asmx, DigitalSaralRogopchar.asmx)
// and their download files: a small HTTP server on loopback, answering each method as an ASMX
// service answers with a DataSet, from the rows of a data file (system property soap.data, by
// default stubs/data/services.txt). It serves GETs from the folder beside that file. start()
// points the JVM's http.proxyHost and http.proxyPort at it, so the app's own addresses reach it.
package soap;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServices {

	public static HttpServer start() throws IOException {
		Path data = Paths.get(System.getProperty("soap.data", "stubs/data/services.txt"));
		Map<String, List<Map<String, String>>> tables = new HashMap<>();
		List<Map<String, String>> table = null;
		String[] header = null;
		for (String line : Files.readAllLines(data)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = new ArrayList<>();
				tables.put(line.substring(1, line.length() - 1), table);
				header = null;
			} else if (header == null) {
				header = line.split("\t");
			} else {
				Map<String, String> row = new LinkedHashMap<>();
				String[] cells = line.split("\t", -1);
				for (int i = 0; i < header.length; i++) {
					row.put(header[i], cells[i]);
				}
				table.add(row);
			}
		}

		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", exchange -> {
			int code = 200;
			byte[] answer;
			if (exchange.getRequestMethod().equals("POST")) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
				Element request = firstElement(parse(exchange.getRequestBody())
						.getElementsByTagNameNS("*", "Body").item(0));
				String method = request.getLocalName();
				List<Map<String, String>> rows = tables.get(method);
				if (rows == null) {
					code = 500;
					xml.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>No method ")
							.append(method).append("</faultstring></soap:Fault>");
				} else {
					// The schema here names only an empty NewDataSet, whereas a DataSet returned
					// by an ASMX service describes each table and its columns in its schema.
					xml.append("<" + method + "Response xmlns=\"" + request.getNamespaceURI() + "\"><"
							+ method + "Result><xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
							+ "<xs:element name=\"NewDataSet\"/></xs:schema><diffgr:diffgram"
							+ " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
					rows: for (Map<String, String> row : rows) {
						for (Node p = firstElement(request); p != null; p = p.getNextSibling()) {
							if (p instanceof Element && !p.getTextContent().equals(row.get(p.getLocalName()))) {
								continue rows;
							}
						}
						// Rows carry no diffgr:id or msdata:rowOrder attributes, which a real
						// DataSet diffgram puts on each row element.
						xml.append("<Table>");
						for (Map.Entry<String, String> cell : row.entrySet()) {
							xml.append("<" + cell.getKey() + ">")
									.append(cell.getValue().replace("&", "&amp;").replace("<", "&lt;"))
									.append("</" + cell.getKey() + ">");
						}
						xml.append("</Table>");
					}
					xml.append("</NewDataSet></diffgr:diffgram></" + method + "Result></" + method + "Response>");
				}
				answer = xml.append("</soap:Body></soap:Envelope>").toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			} else {
				Path file = data.resolveSibling(exchange.getRequestURI().getPath().substring(1));
				if (Files.isRegularFile(file)) {
					answer = Files.readAllBytes(file);
				} else {
					code = 404;
					answer = new byte[0];
				}
			}
			exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static Document parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static Element firstElement(Node parent) {
		Node child = parent.getFirstChild();
		while (child != null && !(child instanceof Element)) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}
}

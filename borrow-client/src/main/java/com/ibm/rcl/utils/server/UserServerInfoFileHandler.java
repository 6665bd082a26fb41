/*
 * Keeps a list of server entries, each with host, name, port and index, in an XML file under the
 * install location. It reads that file into UserServerEntry objects and rewrites it from an array
 * of them. A lazily created single instance holds the file path, while the parsed Document and the
 * last list read are static and shared. Reading parses the file only when no Document is cached.
 * Updating builds a new Document, writes it out, reads the list back from that in-memory Document,
 * then drops the cache so the next read parses the file again.
 */
package com.ibm.rcl.utils.server;

import com.ibm.rcl.borrow.Activator;
import com.ibm.rcl.client.admin.core.control.server.UserServerEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UserServerInfoFileHandler {
	private static final String XML_SERVER_ENTRY = "ServersEntry";
	private static final String XML_PORT_ATTR = "port";
	private static final String XML_HOST_ATTR = "host";
	private static final String XML_NAME_ATTR = "name";
	private static final String XML_INDEX_ATTR = "index";
	private static final String XML_SERVERS_INFO = "ServersInfo";
	/**
	 * Replaced on every read and null until the first one, which is why
	 * getLastParsedStringOfServers can return null.
	 */
	private static List<UserServerEntry> userServerEntryList = null;
	/**
	 * While non-null, reads reuse this Document instead of parsing the file again.
	 */
	private static Document doc = null;
	private static String XML_FILE_NAME = "Servers.xml";
	private static UserServerInfoFileHandler instance = null;
	private File fileEntity;
	private UserServerInfoFileHandler() throws Exception { 
		String fileLocation;
		fileLocation = Activator.getInstallLocation();
		// The path is joined by plain concatenation, so the install location needs a trailing
		// separator: "/opt/app/" gives "/opt/app/Servers.xml", but "/opt/app" gives
		// "/opt/appServers.xml".
		fileEntity = new File(fileLocation + XML_FILE_NAME);
	}
	public static UserServerInfoFileHandler getInstance() throws Exception {
		if (instance == null) {
			instance = new UserServerInfoFileHandler();
		}
		return instance;
	}
	private void getServerInformationFile() throws ParserConfigurationException, IOException, SAXException {
		if (doc == null) {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the servers file
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setXIncludeAware(false);
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// If parsing throws, for example on a missing file, doc stays null and the next call
			// tries again.
			doc = docBuilder.parse(fileEntity);
		}
	}
	/**
	 * @return Array of UserServerEntry objects read from file. The file is parsed only if no document is loaded yet.
	 *         This method should be called to read server or node list from user.
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public UserServerEntry[] readLatestServerInformationFromXML() throws ParserConfigurationException, IOException {
		try {
			getServerInformationFile();
			// Matches ServersEntry elements at any depth, in document order.
			NodeList listOfServers = doc.getElementsByTagName(XML_SERVER_ENTRY);
			Node eachServerEntry = null;
			// A fresh list is made on each call, so later string building reflects only this read.
			userServerEntryList = Collections.synchronizedList(new ArrayList<UserServerEntry>());
			for (int nodeIndex = 0; nodeIndex < listOfServers.getLength(); nodeIndex++) {
				UserServerEntry eachServerObject = new UserServerEntry();
				eachServerEntry = listOfServers.item(nodeIndex);
				// A missing attribute makes getNamedItem return null, and the NullPointerException
				// from getNodeValue is not caught here.
				fillNodeValuesForDisplayFromXML(eachServerObject, eachServerEntry.getAttributes());
				userServerEntryList.add(eachServerObject);
			}
			for (UserServerEntry eachServer : userServerEntryList) {
				System.out.println(eachServer);
			}
			UserServerEntry[] returnArray = {};
			// A zero-length argument makes toArray allocate a new array sized to the list.
			return userServerEntryList.toArray(returnArray);
		} catch (SAXException e) {
			// Only malformed XML is logged and turned into a null result; IOException still
			// propagates to the caller.
			Logger.getLogger(this.getClass().getName()).error("SAXException at :" + this.getClass().getName() + "Error is: " + e.getMessage());
		}
		return null;
	}
	/**
	 * Attribute strings are copied as they are, and the port is not converted to a number.
	 */
	private static void fillNodeValuesForDisplayFromXML(UserServerEntry eachServerObject, NamedNodeMap allServerAttributes) {
		eachServerObject.setHostname(allServerAttributes.getNamedItem(XML_HOST_ATTR).getNodeValue());
		eachServerObject.setName(allServerAttributes.getNamedItem(XML_NAME_ATTR).getNodeValue());
		eachServerObject.setPortVal(allServerAttributes.getNamedItem(XML_PORT_ATTR).getNodeValue());
		eachServerObject.setIndex(allServerAttributes.getNamedItem(XML_INDEX_ATTR).getNodeValue());
	}
	/**
	 * Can be called to get last parsed string of port@host or port@node combo along with separator
	 * 
	 * @return String having port@host or port@node list separated by either ; or : (; for windows and : for unix)
	 */
	public String getLastParsedStringOfServers() {
		StringBuilder stringOfServers = null;
		if (userServerEntryList != null) {
			stringOfServers = new StringBuilder();
			for (UserServerEntry eachServer : userServerEntryList) {
				stringOfServers.append(eachServer.getPortVal() + "@" + eachServer.getHostname());
				// The separator follows every entry, including the last. Two entries on Windows
				// give "27000@a;27001@b;".
				String seperator = System.getProperty("os.name").contains("Windows") ? ";" : ":";
				stringOfServers.append(seperator);
			}
			return stringOfServers.toString();
		} else {
			return null;
		}
	}
	public void updateNodeInformationToModel(UserServerEntry[] latestUpdated) throws ParserConfigurationException,
			TransformerException, IOException, SAXException {
		DocumentBuilderFactory docFactory;
		DocumentBuilder docBuilder;
		// No entity features are set here because this builder only creates an empty document and
		// never parses input.
		docFactory = DocumentBuilderFactory.newInstance();
		docBuilder = docFactory.newDocumentBuilder();
		doc = docBuilder.newDocument();
		Element mainElement = doc.createElement(XML_SERVERS_INFO);
		// With an empty array, only an empty ServersInfo root is written.
		if (latestUpdated.length > 0) {
			mainElement = doc.createElement(XML_SERVERS_INFO);
			for (UserServerEntry eachServer : latestUpdated) {
				Element eachElement = doc.createElement(XML_SERVER_ENTRY);
				eachElement.setAttribute(XML_HOST_ATTR, eachServer.getHostname());
				eachElement.getAttribute(XML_HOST_ATTR);
				eachElement.setAttribute(XML_INDEX_ATTR, eachServer.getIndex());
				eachElement.setAttribute(XML_PORT_ATTR, eachServer.getPortVal());
				eachElement.setAttribute(XML_NAME_ATTR, eachServer.getName());
				mainElement.appendChild(eachElement);
			}
		}
		doc.appendChild(mainElement);
		// write back new information
		writeBackLatestServerInformationToXML(mainElement);
		// doc is still set at this point, so the read takes the new entries from memory without
		// parsing the file.
		readLatestServerInformationFromXML();
		// Clearing the cache after the read-back makes the next read parse the file that was just
		// written.
		doc = null;
	}
	private void writeBackLatestServerInformationToXML(Element mainElement) throws TransformerFactoryConfigurationError,
			TransformerException, IOException {
		Transformer transformer;
		StreamResult result;
		DOMSource source;
		// The default transformer adds an XML declaration, and INDENT puts each entry on its own
		// line.
		transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		result = new StreamResult(new StringWriter());
		source = new DOMSource(mainElement);
		transformer.transform(source, result);
		String xmlString = result.getWriter().toString();
		// The whole file is overwritten with the serialized root element.
		write(new File(fileEntity.getPath()), xmlString);
	}
	/**
	 * Serializes the whole cached doc to Servers.xml resolved against the working directory, not
	 * the install location.
	 */
	private static void writeBackLatestServerInformationToXML() throws TransformerException, IOException {
		Transformer transformer;
		StreamResult result;
		DOMSource source;
		transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		result = new StreamResult(new StringWriter());
		source = new DOMSource(doc);
		transformer.transform(source, result);
		String xmlString = result.getWriter().toString();
		write(new File(XML_FILE_NAME), xmlString);
	}
	/** Writes the XML in UTF-8, the encoding that its declaration names. */
	private static void write(File fileToWrite, String xmlString) throws IOException {
		Writer fileWriter = new OutputStreamWriter(new FileOutputStream(fileToWrite), "UTF-8");
		try {
			fileWriter.write(xmlString);
		} finally {
			// Closing in finally releases the file handle even when the write fails.
			fileWriter.close();
		}
	}
}

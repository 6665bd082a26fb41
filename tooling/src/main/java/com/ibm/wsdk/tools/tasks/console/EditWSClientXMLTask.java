package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.File;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Scopes the service references of the generated client deployment descriptor
 * (client-side/META-INF/webservicesclient.xml) to the client's enterprise bean, as an EJB module's
 * descriptor has them: within one component-scoped-refs element named for the bean.
 */
public class EditWSClientXMLTask {
	protected final KeyToolsDataModel model;

	private final String clientEJBName;

	public EditWSClientXMLTask(KeyToolsDataModel model, String clientEJBName) {
		this.model = model;
		this.clientEJBName = clientEJBName;
	}

	/** The descriptor the client generation wrote. */
	protected File descriptor(JavaEntity je) {
		return new File(je.getWorkingDirectory() + File.separator + je.getProjectName() + File.separator
				+ "client-side" + File.separator + "META-INF" + File.separator + "webservicesclient.xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void execute() {
		File xml = descriptor(model.getJavaEntity());
		Document doc = new XMLEditor(xml.getPath()).getDocument();
		Element root = doc.getDocumentElement();
		if (root.getElementsByTagNameNS("*", "component-scoped-refs").getLength() > 0) //$NON-NLS-1$ //$NON-NLS-2$
			return;
		Element scoped = doc.createElementNS(root.getNamespaceURI(), "component-scoped-refs"); //$NON-NLS-1$
		Element name = doc.createElementNS(root.getNamespaceURI(), "component-name"); //$NON-NLS-1$
		name.setTextContent(clientEJBName);
		scoped.appendChild(name);
		NodeList refs = root.getElementsByTagNameNS("*", "service-ref"); //$NON-NLS-1$ //$NON-NLS-2$
		while (refs.getLength() > 0) {
			Node ref = refs.item(0);
			ref.getParentNode().removeChild(ref);
			scoped.appendChild(ref);
		}
		root.appendChild(scoped);
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		} catch (Exception e) {
			throw new WSDKException(Messages.getFormattedString("EditWSClientXMLTask.write_error", new Object[] { xml.getPath() }) + e); //$NON-NLS-1$
		}
	}
}

package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.w3c.dom.NodeList;

/**
 * Writes the server's web services client bindings and extensions
 * (META-INF/ibm-webservicesclient-bnd.xmi and -ext.xmi of the client side) with one serviceRefs
 * entry per service reference of the generated webservicesclient.xml; files already there are kept.
 */
public class EditWSBindingsXMLTask {
	private final KeyToolsDataModel model;

	private final boolean client;

	public EditWSBindingsXMLTask(KeyToolsDataModel model, boolean client) {
		this.model = model;
		this.client = client;
	}

	public void execute() {
		JavaEntity je = model.getJavaEntity();
		String metaInf = je.getWorkingDirectory() + File.separator + je.getProjectName() + File.separator
				+ (client ? "client-side" + File.separator : "") + "META-INF" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$
		File descriptor = new File(metaInf + "webservicesclient.xml"); //$NON-NLS-1$
		if (!descriptor.isFile())
			return;
		NodeList names = new XMLEditor(descriptor.getPath()).getDocument().getElementsByTagNameNS("*", "service-ref-name"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder refs = new StringBuilder();
		for (int i = 0; i < names.getLength(); i++)
			refs.append("  <serviceRefs serviceRefLink=\"").append(names.item(i).getTextContent().trim()).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String kind : new String[] { "bnd", "ext" }) { //$NON-NLS-1$ //$NON-NLS-2$
			File xmi = new File(metaInf + "ibm-webservicesclient-" + kind + ".xmi"); //$NON-NLS-1$ //$NON-NLS-2$
			if (xmi.exists())
				continue;
			String root = kind.equals("bnd") ? "ClientBinding" : "ClientExtension"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			try {
				Files.write(xmi.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<com.ibm.etools.webservice.wsclient" //$NON-NLS-1$
						+ kind + ":" + root + " xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:com.ibm.etools.webservice.wsclient" //$NON-NLS-1$ //$NON-NLS-2$
						+ kind + "=\"http://www.ibm.com/websphere/appserver/schemas/5.0.2/wsclient" + kind + ".xmi\">\n" + refs //$NON-NLS-1$ //$NON-NLS-2$
						+ "</com.ibm.etools.webservice.wsclient" + kind + ":" + root + ">\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (java.io.IOException e) {
				throw new WSDKException(Messages.getFormattedString("EditWSBindingsXMLTask.write_error", new Object[] { xmi.getPath() }) + e); //$NON-NLS-1$
			}
		}
	}
}

package com.ibm.rcl.install.server.admin.prereq.tomcat.stop;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Prerequisite selection expression that returns an error status for uninstall, update, modify or
 * rollback while something still accepts connections on the server's Tomcat HTTP port.
 */
public class CheckTomcatStatus implements ISelectionExpression {

	public CheckTomcatStatus() {

	}

	@Override
	public IStatus evaluate(EvaluationContext context) {
		IStatus retstatus = Status.OK_STATUS;
		IAdaptable adaptable = (IAdaptable) context;
		IAgent agent = (IAgent) adaptable.getAdapter(IAgent.class);

		// Outside prerequisite checking this always evaluates to OK.
		if (agent.isCheckingPrerequisites())
			retstatus = performPrerequisiteCheck(adaptable, agent);
		return retstatus;
	}

	private IStatus performPrerequisiteCheck(IAdaptable adaptable, IAgent agent) {
		IStatus retstatus = Status.OK_STATUS;
		// Starts as uninstall, so a job that matches none of the action tests below is
		// treated as an uninstall.
		int currentIMAction = Utils.RCL_IMACTION_CODE_UNINSTALL;

		/* Need to figure out current installation manager activity */

		IAgentJob[] agentJobs = (IAgentJob[]) adaptable.getAdapter(IAgentJob[].class);
		IAgentJob expectedJob = null;
		for (IAgentJob job : agentJobs) {
			IOffering offering = job.getOffering();
			if (offering == null) {
				/*
				 * No offering is associated with this job
				 */
				if (agentJobs.length < 2) {
					expectedJob = job;
					if (job.isInstall())
						currentIMAction = Utils.RCL_IMACTION_CODE_UPDATE;
					else if (job.isUninstall())
						currentIMAction = Utils.RCL_IMACTION_CODE_UNINSTALL;
				}
				continue;
			}
			// An install with an offering leaves expectedJob null, so no port check runs and the
			// result stays OK.
			if (job.isInstall())
				retstatus = Status.OK_STATUS;
			else {
				if (job.isUninstall())
					currentIMAction = Utils.RCL_IMACTION_CODE_UNINSTALL;
				else if (job.isModify())
					currentIMAction = Utils.RCL_IMACTION_CODE_MODIFY;
				else if (job.isRollback())
					currentIMAction = Utils.RCL_IMACTION_CODE_ROLLBACK;
				else if (job.isUpdate())
					currentIMAction = Utils.RCL_IMACTION_CODE_UPDATE;

				expectedJob = job;
			}
			break; // stop at the first job that has an offering
		}
		/* If the job has been found, proceed with the checks required */
		if (expectedJob != null) {
			IProfile profile = expectedJob.getAssociatedProfile();
			String installLocation = profile.getInstallLocation();
			retstatus = getRLKSAdminServerRunningStatus(installLocation, currentIMAction);

		}

		return retstatus;

	}

	/**
	 * Returns the error when a connection is accepted and OK when it is refused. Returns the
	 * unknown-state warning when server.xml can't be parsed or the connect fails any other way.
	 */
	private IStatus getRLKSAdminServerRunningStatus(String installLocation, int currentIMAction) {
		String impactstring = Utils.getRLKSAdminServerRunningImpactString(currentIMAction);
		IStatus retstatus = IMStatuses.WARNING.get(Utils.getRLKSAdminServerRunningUnknownWarnId(currentIMAction), // UID
				impactstring, // Impact
				Messages.RLKS_ADMIN_SERVER_UNKNOWN_USER_ACTION, // User Action
				0, // Resolution id
				Messages.RLKS_ADMIN_SERVER_UNKNOWN_ERROR, new Object[0]); // Friendly

		// For example, install location "/opt/app" gives "/opt/app/server/tomcat/conf/server.xml".
		File configFile = new File(installLocation + "/server/tomcat/conf/server.xml");
		Document doc = getXmlDom(configFile);
		if (doc != null) {
			Element element_server = doc.getDocumentElement();
			NodeList server_childNodes = element_server.getChildNodes();
			String port = "4380"; // A default value just in case the below
									// logic fails for some reason
			for (int i = 0; i < server_childNodes.getLength(); i++) {
				// Only direct children of the root element are scanned, and names compare
				// case-insensitively. Every HTTP/1.1 connector under the "catalina" service
				// overwrites port, so the last one wins.
				if (server_childNodes.item(i).getNodeName().equalsIgnoreCase("service")) {
					NamedNodeMap service_attributes = server_childNodes.item(i).getAttributes();

					Node catalina = service_attributes.getNamedItem("name");
					if (catalina.getTextContent().equalsIgnoreCase("catalina")) {
						NodeList service_childNodes = server_childNodes.item(i).getChildNodes();
						for (int j = 0; j < service_childNodes.getLength(); j++) {
							if (service_childNodes.item(j).getNodeName().equalsIgnoreCase("connector")) {
								NamedNodeMap connector_attributes = service_childNodes.item(j).getAttributes();

								if (connector_attributes.getNamedItem("protocol") == null || connector_attributes.getNamedItem("protocol").getTextContent().equalsIgnoreCase("HTTP/1.1")) {
									Node connector_port = connector_attributes.getNamedItem("port");
									port = connector_port.getTextContent();
								}
							}
						}
					}
				}
			}
			try {
				// The socket only probes the port and is closed right after the connection
				// succeeds.
				Socket socket = new Socket("localhost", Integer.parseInt(port)); // This should
																	// fail if
																	// the admin
																	// server is
																	// not
																	// running
				retstatus = IMStatuses.ERROR.get(Utils.getRLKSAdminServerRunningErrorID(currentIMAction), // UID
						impactstring, // Impact
						Messages.RLKS_ADMIN_SERVER_RUNNING_USER_ACTION, // User
																			// Action
						0, // Resolution id
						Messages.RLKS_ADMIN_SERVER_RUNNING_ERROR, new Object[0]); // Friendly
																					// string
				socket.close();
			} catch (ConnectException e) { // Nothing is listening on the port,
											// so the admin server is stopped
				retstatus = Status.OK_STATUS;
			} catch (UnknownHostException e) {
				// Do nothing, Should we log the error here??
			} catch (IOException e) {
				// Do nothing, Should we log the error here??
			}
		}
		return retstatus;
	}

	/*
	 * Internal function to generate a DOM for a given xml file. Expects the
	 * file name as an argument. Returns the Document object if the
	 * instantiation is successful, otherwise returns null. If null is returned,
	 * the error is logged. Caller of this function is supposed to
	 * differentiate pass/failure by checking for null or doc
	 */
	public static Document getXmlDom(File fileName) {
		// The IllegalArgumentException is what parse throws for a null file, so that case also
		// ends in a logged null.
		Document doc = null;
		try {
			DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs where the parser allows it
			try {
				docBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuildFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException unsupported) {
				// Parser does not support these features
			}
			docBuildFactory.setExpandEntityReferences(false);
			// The features must be set on the factory before this call, because a builder takes
			// the factory's settings when it is created.
			DocumentBuilder docBuilder = docBuildFactory.newDocumentBuilder();
			doc = docBuilder.parse(fileName);

		} // try
		catch (SAXException saxe) {
			getLoggerForthisClass().error(saxe);
		} catch (ParserConfigurationException pce) {
			getLoggerForthisClass().error(pce);
		} catch (IOException ioe) {
			getLoggerForthisClass().error(ioe);
		} catch (IllegalArgumentException iae) {
			getLoggerForthisClass().error(iae);
		}
		return doc;
	}

	/**
	 * The logger is looked up on every call rather than kept in a field.
	 */
	private static ILogger getLoggerForthisClass() {
		return IMLogger.getLogger(CheckTomcatStatus.class);
	}

}

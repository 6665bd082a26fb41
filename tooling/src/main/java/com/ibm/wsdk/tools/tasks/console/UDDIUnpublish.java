/*
 * Removes a business, or a service under a named business, from a UDDI registry through the uddi4j
 * proxy, and reports each outcome as a localized console message. main runs a fixed order.
 * parseArguments fills the option fields. initialize loads any properties file, sets the security
 * system properties and builds the proxy. execute obtains an auth token and branches to the
 * business or service path, and writeOutcomeDetails flushes the buffered writer. Both paths first
 * find businesses by exact name and narrow them by key. The service path then finds services under
 * the one matching business and deletes the chosen service, optionally after its binding templates
 * and their tModels.
 */
package com.ibm.wsdk.tools.tasks.console;

import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.net.ssl.internal.www.protocol.https.Handler;
import com.ibm.wsdk.resources.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;

/**
 * UDDIUnpublish allows the user to remove a business or service for a specified Business Key or name, by printing output to standard out.
 * When -removeTModels is given for a service, the binding templates of the service and the tModels they refer to are
 * deleted first, then the service entry.
 */
public class UDDIUnpublish {
	// booleans used to track what the user has or has not changed
	private boolean idChanged = false;
	/**
	 * Together with idChanged, this is read only by setURLsFromProperties: when a properties file
	 * moves a URL away from its default, any credential that was not given on the command line and
	 * is still at its default is replaced with a placeholder.
	 */
	private boolean pwChanged = false;

	// Default values for uddi info
	private static final String defaultID = "admin";
	/**
	 * parseArguments treats a current credential that differs from these defaults as an option
	 * already given.
	 */
	private static final String defaultPW = "adminpwd";

	/**
	 * Replaced by -inquiryUrl, or by the inquiry URL property when the command line gives none.
	 */
	private static final String defaultInquiryURL = "http://localhost:9080/uddisoap/inquiryapi";

	/**
	 * initialize uses the secure URL when WASSecurityOn holds and the nonsecure one otherwise;
	 * -publishUrl overwrites both, while the properties file replaces only the secure one.
	 */
	private static final String defaultPublishURLnonsecure = "http://localhost:9080/uddisoap/publishapi";
	private static final String defaultPublishURLsecure = "https://localhost:9443/uddisoap/publishapi";

	// Information used to access remote registry
	private String inquiryURL = defaultInquiryURL;

	private String publishURLnonsecure = defaultPublishURLnonsecure;
	private String publishURLsecure = defaultPublishURLsecure;
	private String uddiUserID = defaultID;
	private String uddiPassword = defaultPW;
	/**
	 * Selects, in initialize, the basic-auth and SSL trust store setup and the secure publish URL.
	 */
	private boolean WASSecurityOn = true;
	/**
	 * Copied into the org.uddi4j.logEnabled system property by initialize before the proxy is
	 * created.
	 */
	private String uddi4jLoggingEnabled = "false";
	/**
	 * Built in initialize as the server home followed by its etc directory; trustStoreFilename is
	 * appended to form the javax.net.ssl.trustStore path.
	 */
	private String trustStoreDirPath;
	private final static String trustStoreFilename = "DummyClientTrustFile.jks";
	private final static String trustStorePassword = "WebAS";

	// Objects used for the UDDI API
	private UDDIProxy proxy;

	/**
	 * Obtained in execute; its auth info string is the first argument of every delete call made
	 * afterwards.
	 */
	private AuthToken myAuthToken;
	private String myAuthInfo;

	private String businessName;
	/**
	 * Holds the -businessKey value until lookup; unpublishBusiness and deleteService(BusinessInfo)
	 * overwrite it with the key of the single match, so later deletes, searches and messages use
	 * the registry's key.
	 */
	private String businessKey;

	private String serviceName;
	/**
	 * Holds the -serviceKey value; deleteService(BusinessInfo) replaces it with the matched
	 * service's key before removeTModels and delete_service read it.
	 */
	private String serviceKey;

	/**
	 * Set only by -removeTModels, which parseArguments accepts only with -service.
	 */
	private boolean removeTModels = false;

	// Booleans to determine what course of action to pursue
	private boolean isBusiness = true;

	private String[] args;
	private String language;

	// variables used for i/o
	private PrintWriter pw;
	private StringWriter sw;

	/**
	 * Set when there are no arguments or any argument is -help; main then prints usage and stops.
	 */
	private boolean showUsage;
	private String propsFilename;
	private Properties uddiProps;
	/**
	 * A non-null value means the URL came from the command line; this blocks a second occurrence
	 * of the option and stops setURLsFromProperties from overriding it.
	 */
	private String cmdLinePublishUrl;
	private String cmdLineInquiryUrl;
	private CategoryBag publishCatBag; // used to specify the categories
	// descriptive of this entity

	private static final String publishURLKey = "wsdk.uddi.publish.url";
	private static final String inquiryURLKey = "wsdk.uddi.inquiry.url";

	/**
	 * Passed with each option value to ConsoleUtil.allowedParameter; a false result is reported
	 * like a missing value.
	 */
	private final static String[] possibleOptions = { "-business", "-service", "-businessName", "-businessKey", "-serviceName",
			"-serviceKey", "-removeTModels", "-username", "-password", "-uddiprops", "-publishUrl", "-inquiryUrl" };

	/**
	 * @param args
	 *            String[]: command line arguments
	 */
	public static void main(String[] args) {
		UDDIUnpublish cmd = new UDDIUnpublish(args);
		try {
			// Parse errors print the message followed by usage; errors from initialize or execute
			// print only the localized message.
			cmd.parseArguments();
		} catch (WSDKException we) {
			cmd.writeUsageError(we.getMessage()); // We can only be here on
			// invalid command input
			return;
		}

		if (cmd.showUsage) {
			cmd.writeUsage();
			return; // We can only be here on cmd input of help or no input
		}

		try {
			// initialize must come first because it creates the proxy that execute uses and the
			// writer that writeOutcomeDetails flushes.
			cmd.initialize();
			cmd.execute();
			cmd.writeOutcomeDetails();
		} catch (WSDKException we) {
			Messages.printerr(we.getLocalizedMessage());
			return; // We can only be here when an error occurs while
			// initializing or talking to the registry.
		}

		return;
	}

	/**
	 * Constructor for UDDIUnpublish.
	 * 
	 * @param args
	 *            command line arguments to be used for processing
	 */
	UDDIUnpublish(String[] args) {
		// Only stores the arguments; nothing is parsed until parseArguments is called.
		this.args = args;
	}

	/**
	 * Must follow parseArguments, since propsFilename and the URL and credential fields read here
	 * are set there.
	 */
	private void initialize() {

		if (propsFilename != null) {
			// Runs before the system properties and proxy are set up, so URLs and placeholder
			// credentials from the file are the ones used below.
			processProps();
		}

		Locale locale = Locale.getDefault();
		language = locale.getLanguage();

		if (WASSecurityOn) {
			// The user ID and password may be the "?" placeholders that setURLsFromProperties puts
			// in after a URL change.
			if (uddiUserID != null)
				System.setProperty("http.basicAuthUserName", uddiUserID);

			if (uddiPassword != null)
				System.setProperty("http.basicAuthPassword", uddiPassword);

			String WAS_HOME = System.getProperty("wsdk.app.server.home");
			// A missing or empty server home aborts before any registry call, because the trust
			// store path is derived from it.
			if (WAS_HOME == null || WAS_HOME.equals("")) {
				throw new WSDKException(Messages.getString("UDDIPublish.no_was_home"));
			}

			// For example, a home of /opt/was on a system whose separator is a slash gives a trust
			// store of /opt/was/etc/DummyClientTrustFile.jks.
			trustStoreDirPath = WAS_HOME + File.separatorChar + "etc" + File.separatorChar;
			System.setProperty("javax.net.ssl.trustStore", trustStoreDirPath + trustStoreFilename);
			System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
			// The handler package and the JSSE provider let https URLs resolve and open through
			// the IBM SSL implementation.
			System.setProperty("java.protocol.handler.pkgs", "com.ibm.net.ssl.internal.www.protocol");
			Security.addProvider(new IBMJSSEProvider());
		}

		System.setProperty("org.uddi4j.logEnabled", uddi4jLoggingEnabled);

		// Create the proxy object
		proxy = new UDDIProxy();
		try {
			// createURL attaches an explicit handler to https URLs; a malformed inquiry or publish
			// URL yields one shared message.
			proxy.setInquiryURL(createURL(inquiryURL));

			if (WASSecurityOn) {
				proxy.setPublishURL(createURL(publishURLsecure));
			} else { // non secure
				proxy.setPublishURL(publishURLnonsecure);
			}
		} catch (MalformedURLException mue) {
			throw new WSDKException(Messages.getString("UDDIPublish.malformed_url"));
		}
		// Other variable initializations

		sw = new StringWriter();
		// Output written through pw is buffered in sw until writeOutcomeDetails prints it.
		pw = new PrintWriter(new BufferedWriter(sw));
	}

	private void execute() {
		try {
			// Get an authorization token
			myAuthToken = proxy.get_authToken(uddiUserID, uddiPassword);
			myAuthInfo = myAuthToken.getAuthInfoString();
		} catch (NullPointerException npe) {
			// Failed to authenticate user ID/password
			throw new WSDKException(Messages.getString("UDDIPublish.auth_error"));
		} catch (UDDIException ue) {
			// some other issue
			throw new WSDKException(Messages.getString("UDDIPublish.auth_uddi_error") + ue.getDispositionReport().getErrInfoText());
		} catch (TransportException te) {
			throw new WSDKException(Messages.getFormattedString("UDDIPublish.transport_error", new Object[] { te.getLocalizedMessage() }));
		}

		// isBusiness was fixed during parsing; exactly one of the two paths runs after
		// authentication.
		if (isBusiness)
			unpublishBusiness();
		else
			unpublishService();

	}

	/**
	 * Expects businessKey to be set, which unpublishBusiness does from the single match before
	 * calling. A failed disposition report is only printed, while a UDDI or transport exception
	 * aborts with its detail text.
	 */
	private void deleteBusiness() {
		try {
			// Delete the business
			DispositionReport businessDispRep = proxy.delete_business(myAuthInfo, businessKey);
			if (businessDispRep.success()) {
				// The two-argument message adds the key to the name when a key is known.
				if (businessKey != null) {
					println(Messages.getFormattedString("UDDIUnpublish.business_deleted_2", new Object[] { businessName, businessKey }));
				} else {
					println(Messages.getFormattedString("UDDIUnpublish.business_deleted_1", new Object[] { businessName }));
				}
			} else {
				if (businessKey != null) {
					println(Messages.getFormattedString("UDDIUnpublish.business_not_deleted_2", new Object[] { businessName, businessKey }));

				} else {
					println(Messages.getFormattedString("UDDIUnpublish.business_not_deleted_1", new Object[] { businessName }));

				}
			}
		} catch (UDDIException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.delete_uddi_error") + e.getDispositionReport().getErrInfoText());
		} catch (TransportException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.delete_soap_error") + e.getLocalizedMessage());
		}
	}

	/**
	 * Finds services named exactly serviceName within businessKey, then narrows them by serviceKey
	 * when there are several. For example, three matches with a serviceKey equal to one of them
	 * (ignoring case) return just that one; if none match, an unknown-key message is printed and
	 * all three are returned so the caller lists them. A single result is returned unfiltered and
	 * checked by the caller.
	 */
	private ServiceInfos locateService() {

		// Set up the new list
		Vector findServiceNames = new Vector();
		findServiceNames.add(new Name(serviceName));
		ServiceList myServiceList = null;

		// Service to be found must match name exactly
		FindQualifiers myFindQualifiers = new FindQualifiers();
		// The exact-name qualifier keeps names that merely begin with serviceName out of the
		// result.
		myFindQualifiers.add(new FindQualifier("exactNameMatch"));

		try {
			// Find the service
			myServiceList = proxy.find_service(businessKey, findServiceNames, null, null, myFindQualifiers, 0);
		} catch (UDDIException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.locate_uddi_error") + e.getDispositionReport().getErrInfoText());

		} catch (TransportException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.locate_soap_error") + e.getLocalizedMessage());
		}

		ServiceInfos sis = myServiceList.getServiceInfos();

		if (sis.size() > 1 && serviceKey != null) {
			ServiceInfos tmpSis = new ServiceInfos();
			for (int i = 0; i < sis.size(); i++) {
				ServiceInfo si = sis.get(i);
				if (si.getServiceKey().equalsIgnoreCase(serviceKey)) {
					tmpSis.add(si);
				}
			}
			if (tmpSis.size() > 0) {
				sis = tmpSis;
			} else {
				println(Messages.getFormattedString("UDDIUnpublish.unknown_key", new Object[] { serviceKey }));
			}
		}
		return sis;
	}

	/**
	 * Same search and narrowing as locateService, but over businesses registered anywhere with the
	 * exact name businessName. When a supplied key selects one of several same-named businesses,
	 * the result has size one and the callers take their single-match path.
	 */
	private BusinessInfos locateBusiness() {

		// Set up the new list
		Vector findBusinessNames = new Vector();
		findBusinessNames.add(new Name(businessName));
		BusinessList myBusinessList = null;

		// Business to be found must match name exactly
		FindQualifiers myFindQualifiers = new FindQualifiers();
		myFindQualifiers.add(new FindQualifier("exactNameMatch"));

		try {
			myBusinessList = proxy.find_business(findBusinessNames, null, null, null, null, myFindQualifiers, 0);
		} catch (UDDIException e) {
			throw new WSDKException(Messages.getString("UDDIPublish.locate_uddi_error") + e.getDispositionReport().getErrInfoText());

		} catch (TransportException e) {
			throw new WSDKException(Messages.getString("UDDIPublish.locate_soap_error") + e.getLocalizedMessage());
		}

		BusinessInfos bis = myBusinessList.getBusinessInfos();

		// Narrowing happens only for more than one result; a single result is compared with the
		// key by the caller.
		if (bis.size() > 1 && businessKey != null) {
			BusinessInfos tmpBis = new BusinessInfos();
			for (int i = 0; i < bis.size(); i++) {
				BusinessInfo bi = bis.get(i);
				if (bi.getBusinessKey().equalsIgnoreCase(businessKey)) {
					tmpBis.add(bi);
				}
			}
			if (tmpBis.size() > 0) {
				bis = tmpBis;
			} else {
				println(Messages.getFormattedString("UDDIUnpublish.unknown_key", new Object[] { businessKey }));
			}
		}
		return bis;
	}

	/**
	 * Deletes only when exactly one business remains. None prints not-found. Several print the
	 * count and their keys, plus a hint when no key was given. One with a different supplied key
	 * prints unknown-key and the key list. One with no key adopts the registry's key and deletes.
	 */
	private void unpublishBusiness() {

		BusinessInfos busInfos = locateBusiness();
		int businessCount = busInfos.size();
		// allow user to fix if not found
		if (businessCount == 0) {
			println(Messages.getFormattedString("UDDIPublish.business_not_found", new Object[] { businessName }));
			return;
		} else if (businessCount > 1) {
			println(Messages.getFormattedString("UDDIPublish.business_found", new Object[] { new Integer(businessCount), businessName }));
			if (businessKey == null)
				println(Messages.getString("UDDIPublish.no_business_key"));
			buildBusKeyList(busInfos);
			return;
		} else if (businessCount == 1) {
			BusinessInfo bi = busInfos.get(0);
			if (businessKey != null) {
				if (bi.getBusinessKey().equalsIgnoreCase(businessKey)) {
					deleteBusiness();
					return;
				} else {
					println(Messages.getFormattedString("UDDIUnpublish.unknown_key", new Object[] { businessKey, businessName }));
					buildBusKeyList(busInfos);
					return;
				}
			} else {
				businessKey = bi.getBusinessKey();
				deleteBusiness();
				return;
			}
		}
	} // end unpublishBusiness

	/**
	 * Prints each candidate key so the user can rerun the command with -businessKey.
	 */
	private void buildBusKeyList(BusinessInfos busInfos) {
		for (int i = 0; i < busInfos.size(); i++) {
			println(Messages.getFormattedString("UDDIPublish.business_key", new Object[] { busInfos.get(i).getBusinessKey() }));
		}

		return;
	}

	/**
	 * Prints each candidate service key so the user can rerun the command with -serviceKey.
	 */
	private void buildServiceKeyList(ServiceInfos serInfos) {
		for (int i = 0; i < serInfos.size(); i++) {
			println(Messages.getFormattedString("UDDIPublish.service_key", new Object[] { serInfos.get(i).getServiceKey() }));
		}

		return;
	}

	/**
	 * Requires serviceKey to hold the chosen service's key and reads the first BusinessService in
	 * its detail. For each binding template it deletes every tModel the template refers to, then
	 * the template. Two templates with one tModel each therefore give the order tModel, binding,
	 * tModel, binding. A failed report is printed and the loop goes on; an exception stops all
	 * remaining deletes, including the service's own.
	 */
	private void removeTModels() {

		BindingTemplates myBindingTemplates = null;
		try {
			// First get the service detail
			ServiceDetail sd = proxy.get_serviceDetail(serviceKey);
			// Extract the Business Service
			Vector serviceVector = sd.getBusinessServiceVector();
			BusinessService bs = (BusinessService) serviceVector.get(0);
			// Now extract its binding templates
			myBindingTemplates = bs.getBindingTemplates();
		} catch (UDDIException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.binding_uddi_error") + e.getDispositionReport().getErrInfoText());
		} catch (TransportException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.binding_soap_error") + e.getLocalizedMessage());
		}

		// determine number of binding templates in the returned variable
		int bindCount = myBindingTemplates.size();

		// now walk the entire list of keys, deleting and analyzing results
		if (bindCount != 0) {
			// there is at least one binding template
			for (int i = 0; i < bindCount; i++) {
				BindingTemplate myBindingTemplate = myBindingTemplates.get(i);
				TModelInstanceDetails tmodInstDetails = myBindingTemplate.getTModelInstanceDetails();
				// The tModel key is declared before the try so that both exception messages can
				// name the tModel that failed.
				for (int j = 0; j < tmodInstDetails.size(); j++) {
					String tmodKey = null;
					try {
						TModelInstanceInfo tmodInfo = tmodInstDetails.get(j);
						tmodKey = tmodInfo.getTModelKey();
						// Delete the tModel at this tModel key
						DispositionReport tmodDispRep = proxy.delete_tModel(myAuthInfo, tmodKey);
						if (tmodDispRep.success())
							println(Messages.getFormattedString("UDDIUnpublish.TModel_deleted", new Object[] { tmodKey }));
						else
							println(Messages.getFormattedString("UDDIUnpublish.TModel_not_deleted", new Object[] { tmodKey }));
					} catch (UDDIException e) {
						throw new WSDKException(Messages.getFormattedString("UDDIUnpublish.TModel_uddi_error", new Object[] { tmodKey })
								+ e.getDispositionReport().getErrInfoText());
					} catch (TransportException e) {
						throw new WSDKException(Messages.getFormattedString("UDDIUnpublish.TModel_soap_error", new Object[] { tmodKey })
								+ e.getLocalizedMessage());
					}
				}
				// Now delete this binding template
				String bindingKey = myBindingTemplate.getBindingKey();
				try {
					DispositionReport bindingDispRep = proxy.delete_binding(myAuthInfo, bindingKey);
					if (bindingDispRep.success())
						println(Messages.getFormattedString("UDDIUnpublish.binding_deleted", new Object[] { bindingKey }));
					else
						println(Messages.getFormattedString("UDDIUnpublish.binding_not_deleted", new Object[] { bindingKey }));
				} catch (UDDIException e) {
					throw new WSDKException(Messages.getFormattedString("UDDIUnpublish.binding_delete_uddi", new Object[] { bindingKey })
							+ e.getDispositionReport().getErrInfoText());
				} catch (TransportException e) {
					throw new WSDKException(Messages.getFormattedString("UDDIUnpublish.binding_delete_soap", new Object[] { bindingKey })
							+ e.getLocalizedMessage());
				}
			}
		} else {
			// With no templates nothing is deleted here, and deleteService still goes on to delete
			// the service.
			println(Messages.getString("UDDIUnpublish.no_binding_template"));
		}
		return;
	} // end removeTModels

	/**
	 * Sets businessKey from the chosen business so that locateService searches only under it. Like
	 * the business path, it deletes only on a single match whose key is absent or equal ignoring
	 * case.
	 */
	private void deleteService(BusinessInfo bi) {

		businessKey = bi.getBusinessKey();
		ServiceInfos serInfos = locateService();
		int serviceCount = serInfos.size();
		// allow user to fix if not found
		if (serviceCount == 0) {
			println(Messages.getFormattedString("UDDIUnpublish.business_no_service", new Object[] { businessName, businessKey, serviceName }));
			return;
		} else if (serviceCount > 1) {
			println(Messages.getFormattedString("UDDIUnpublish.business_services", new Object[] { businessName, businessKey,
					new Integer(serviceCount), serviceName }));
			buildServiceKeyList(serInfos);
			return;
		} else if (serviceCount == 1) {
			if (serviceKey == null || serviceKey.equalsIgnoreCase(serInfos.get(0).getServiceKey())) {
				// The registry's key replaces the user's, so later calls and messages use its
				// exact case.
				serviceKey = serInfos.get(0).getServiceKey();
				deleteService();
				return;
			} else {
				println(Messages.getFormattedString("UDDIUnpublish.business_no_service_key", new Object[] { businessName, businessKey,
						serviceName, serviceKey }));
				return;
			}
		}

	} // end deleteService

	/**
	 * The tModels and bindings go before the service; an exception during that step propagates and
	 * leaves the service in place.
	 */
	private void deleteService() {

		// if TModels asked for, call special deletion routine
		if (removeTModels)
			removeTModels();

		// now delete the service
		try {
			DispositionReport servDispRep = proxy.delete_service(myAuthInfo, serviceKey);
			if (servDispRep.success()) {
				println(Messages.getFormattedString("UDDIUnpublish.service_deleted", new Object[] { serviceName, serviceKey }));
			} else {
				// Unlike the other failure messages, this one appends the report's error text.
				println(Messages.getFormattedString("UDDIUnpublish.service_not_deleted", new Object[] { serviceName, serviceKey })
						+ servDispRep.getErrInfoText());
			}
		} catch (UDDIException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.service_uddi_error") + e.getDispositionReport().getErrInfoText());
		} catch (TransportException e) {
			throw new WSDKException(Messages.getString("UDDIUnpublish.service_soap_error") + e.getLocalizedMessage());
		}

	} // end deleteService

	/**
	 * Resolves the parent business the same way as unpublishBusiness, then hands the single match
	 * to deleteService(BusinessInfo). On several matches it lists their keys without the no-key
	 * hint, and it deletes nothing.
	 */
	private void unpublishService() {
		BusinessInfos busInfos = locateBusiness();
		int businessCount = busInfos.size();
		// allow user to fix if not found
		if (businessCount == 0) {
			println(Messages.getFormattedString("UDDIPublish.business_not_found", new Object[] { businessName }));
			return;
		} else if (businessCount > 1) {
			println(Messages.getFormattedString("UDDIPublish.business_found", new Object[] { new Integer(businessCount), businessName }));
			buildBusKeyList(busInfos);
			return;
		} else if (businessCount == 1) {
			BusinessInfo bi = busInfos.get(0);
			// A null businessKey accepts the only match; a supplied key must equal it, ignoring
			// case.
			if (businessKey == null || bi.getBusinessKey().equalsIgnoreCase(businessKey)) {
				deleteService(bi);
				return;
			} else {
				println(Messages.getFormattedString("UDDIUnpublish.unknown_key", new Object[] { businessKey, businessName }));
				buildBusKeyList(busInfos);
				return;
			}
		}
	} // end unpublishService

	/**
	 * Makes three passes over args: a help scan, a type scan and a value scan. Option names match
	 * case-insensitively, and each option's value is the next argument, trimmed. Any rule broken
	 * throws WSDKException, which main reports with usage.
	 */
	private void parseArguments() {
		// parse the command-line arguments thru the list. Note that this
		// is a simple parser. If one for the input is undeterminedly wrong,
		// the entire command line is a mess, except for the use of -help.

		boolean typeFound = false;
		boolean help = false;

		// Parse command-line first to quickly identify any need for help.
		for (int i = 0; i < args.length; i++) {
			// -help anywhere wins over every other argument, including invalid ones.
			if (args[i].toLowerCase().equals("-help")) {
				help = true;
			}
		}
		if (args.length == 0 || help) {
			showUsage = true;
			return;
		}

		// Parse command-line arguments
		for (int i = 0; i < args.length; i++) {
			if (args[i].toLowerCase().equals("-business")) {
				// Giving both -business and -service throws; repeating the same type is accepted.
				if (typeFound && !isBusiness) {
					throw new WSDKException(Messages.getString("UDDIUnpublish.business_or_service"));
				} else {
					isBusiness = true;
					typeFound = true;
				}
			} else if (args[i].toLowerCase().equals("-service")) {
				if (typeFound && isBusiness) {
					throw new WSDKException(Messages.getString("UDDIUnpublish.business_or_service"));
				} else {
					isBusiness = false;
					typeFound = true;
				}
			}
		}

		if (!typeFound)
			throw new WSDKException(Messages.getString("UDDIUnpublish.must_specify_type"));

		// more substantive arguments
		for (int i = 0; i < args.length; i++) {
			if (args[i].toLowerCase().equals("-business")) {
				continue;
			}

			if (args[i].toLowerCase().equals("-service")) {
				continue;
			}

			if (args[i].toLowerCase().equals("-removetmodels")) {
				if (isBusiness)
					throw new WSDKException(Messages.getFormattedString("UDDIUnpublish.not_valid_with_business", new Object[] { args[i] }));
				removeTModels = true;
				continue;
			}

			if (args[i].toLowerCase().equals("-businessname")) {
				if (businessName != null)
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				// An option given as the last argument has no value and is rejected.
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.no_business_name"));
				businessName = args[i + 1].trim();
				if (businessName.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, businessName))
					throw new WSDKException(Messages.getString("UDDIPublish.no_business_name"));
				continue;
			}

			if (args[i].toLowerCase().equals("-businesskey")) {
				if (businessKey != null)
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.unique_business_name"));
				businessKey = args[i + 1].trim();
				if (businessKey.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, businessKey))
					throw new WSDKException(Messages.getString("UDDIPublish.no_business_key"));
				continue;
			}

			if (args[i].toLowerCase().equals("-servicename")) {
				if (isBusiness)
					throw new WSDKException(Messages.getFormattedString("UDDIUnpublish.not_valid_with_business", new Object[] { args[i] }));
				if (serviceName != null)
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.no_service_name"));
				serviceName = args[i + 1].trim();
				if (serviceName.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, serviceName))
					throw new WSDKException(Messages.getString("UDDIPublish.no_service_name"));
				continue;
			}

			if (args[i].toLowerCase().equals("-servicekey")) {
				if (isBusiness)
					throw new WSDKException(Messages.getFormattedString("UDDIUnpublish.not_valid_with_business", new Object[] { args[i] }));
				if (serviceKey != null)
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIUnpublish.unique_key"));
				serviceKey = args[i + 1].trim();
				if (serviceKey.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, serviceKey))
					throw new WSDKException(Messages.getString("UDDIUnpublish.no_key"));
				continue;
			}

			if (args[i].toLowerCase().equals("-username")) {
				// A repeat is detected by comparing with the default, so a repeat that comes after
				// the default value itself is not caught.
				if (!uddiUserID.equals(defaultID))
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.no_username"));
				uddiUserID = args[i + 1].trim();
				idChanged = true;
				if (uddiUserID.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, uddiUserID))
					throw new WSDKException(Messages.getString("UDDIPublish.no_username"));
				continue;
			}

			if (args[i].toLowerCase().equals("-password")) {
				if (!uddiPassword.equals(defaultPW))
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.no_password"));
				uddiPassword = args[i + 1].trim();
				pwChanged = true;
				if (uddiPassword.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, uddiPassword))
					throw new WSDKException(Messages.getString("UDDIPublish.no_password"));
				continue;
			}

			if (args[i].toLowerCase().equals("-uddiprops")) {
				if (propsFilename != null)
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.no_properties_file"));
				propsFilename = args[i + 1].trim();
				if (propsFilename.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, propsFilename))
					throw new WSDKException(Messages.getString("UDDIPublish.no_properties_file"));
				continue;
			}

			if (args[i].toLowerCase().equals("-publishurl")) {
				if (cmdLinePublishUrl != null)
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.no_publish_url"));
				cmdLinePublishUrl = args[i + 1].trim();
				if (cmdLinePublishUrl.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, cmdLinePublishUrl))
					throw new WSDKException(Messages.getString("UDDIPublish.no_publish_url"));
				// One command-line publish URL serves both the secure and nonsecure cases.
				publishURLnonsecure = cmdLinePublishUrl;
				publishURLsecure = cmdLinePublishUrl;
				continue;
			}

			if (args[i].toLowerCase().equals("-inquiryurl")) {
				if (cmdLineInquiryUrl != null)
					throw new WSDKException(Messages.getFormattedString("UDDIPublish.already_specified", new Object[] { args[i] }));
				if (i + 1 >= args.length)
					throw new WSDKException(Messages.getString("UDDIPublish.no_inquiry_url"));
				cmdLineInquiryUrl = args[i + 1].trim();
				if (cmdLineInquiryUrl.length() == 0 || !ConsoleUtil.allowedParameter(possibleOptions, cmdLineInquiryUrl))
					throw new WSDKException(Messages.getString("UDDIPublish.no_inquiry_url"));
				inquiryURL = cmdLineInquiryUrl;
				continue;
			}

			// Unknown dash options are rejected, while arguments starting with -D pass through.
			if (args[i].startsWith("-") && !args[i].startsWith("-D")) {
				throw new WSDKException(Messages.getFormattedString("UDDIPublish.invalid_arg", new Object[] { args[i] }));
			}
		} // end for

		// Basic info should not be null
		if (isBusiness) {
			if (businessName == null)
				throw new WSDKException(Messages.getString("UDDIPublish.no_business_name"));
		} else {
			if (serviceName == null)
				throw new WSDKException(Messages.getString("UDDIPublish.no_service_name"));
			if (businessName == null)
				throw new WSDKException(Messages.getString("UDDIPublish.no_parent_business"));
		}
	} // More substantive parsing ends here.

	/**
	 * Writes an input error message followed by the usage of UDDIUnpublish to the console.
	 */
	void writeUsageError(String errMsg) {
		Messages.println(Messages.getFormattedString("UDDIPublish.bad_input", new Object[] { errMsg }));
		writeUsage();
	}

	/**
	 * Writes usage of UDDIUnpublish to the console.
	 */
	void writeUsage() {
		String osname = System.getProperty("os.name");
		// The usage text names the script with no extension on Windows and with .sh elsewhere.
		String extension = (osname.toLowerCase().indexOf("windows") != -1) ? "" : ".sh";
		Messages.println(Messages.getFormattedString("UDDIUnpublish.usage", new Object[] { extension }));
	}

	/**
	 * Loads the -uddiprops file into uddiProps and closes the stream whatever happens, then
	 * applies the URLs. Missing files, read errors and malformed content such as a bad Unicode
	 * escape (IllegalArgumentException from Properties.load) each get their own message naming the
	 * file.
	 */
	private void processProps() throws WSDKException {
		uddiProps = new Properties();

		FileInputStream is = null;
		try {
			is = new FileInputStream(propsFilename);
			if (is == null) {
				throw new WSDKException(Messages.getFormattedString("UDDIPublish.properties_error", new Object[] { propsFilename }));
			}
			uddiProps.load(is);
		} catch (FileNotFoundException fnfe) {
			throw new WSDKException(Messages.getFormattedString("UDDIPublish.properties_not_found", new Object[] { propsFilename }));
		} catch (IOException ioe) {
			throw new WSDKException(Messages.getFormattedString("UDDIPublish.properties_io_error", new Object[] { propsFilename })
					+ ioe.getLocalizedMessage());
		} catch (IllegalArgumentException iae) {
			throw new WSDKException(Messages.getFormattedString("UDDIPublish.properties_arg_error", new Object[] { propsFilename })
					+ iae.getLocalizedMessage());
		} finally {
			if (is != null) {
				try {
					// A failure to close is ignored because the properties are already loaded or
					// an error is already being thrown.
					is.close();
				} catch (IOException e) {
					// nothing more to do once the properties are read
				}
			}
		}
		Messages.println(Messages.getFormattedString("UDDIPublish.using_properties", new Object[] { propsFilename }));

		setURLsFromProperties();
	}

	/**
	 * A property fills a URL only when it is non-empty and the matching command-line option was
	 * absent; the publish property sets only the secure URL. For example, an inquiry URL on
	 * another host with no -username and no -password turns both credentials into "?".
	 */
	private void setURLsFromProperties() {
		String url = null;
		boolean urlChange = false;

		url = uddiProps.getProperty(publishURLKey);
		if (url != null && url.length() > 0 && cmdLinePublishUrl == null) {
			publishURLsecure = url;
			Messages.println(Messages.getFormattedString("UDDIPublish.using_publish_url", new Object[] { url }));
			if (!publishURLsecure.equals(defaultPublishURLsecure))
				urlChange = true;
		}

		url = uddiProps.getProperty(inquiryURLKey);
		if (url != null && url.length() > 0 && cmdLineInquiryUrl == null) {
			inquiryURL = url;
			Messages.println(Messages.getFormattedString("UDDIPublish.using_inquiry_url", new Object[] { url }));
			if (!inquiryURL.equals(defaultInquiryURL))
				urlChange = true;
		}

		// If user changed any urls, want to make user check userID/pwd
		if (!urlChange) {
			Messages.println(Messages.getString("UDDIUnpublish.publishing"));
		} else {
			// The placeholder applies only to a credential that was never given and still equals
			// the default, so default credentials are not sent to a registry other than the
			// default one.
			if (!idChanged && uddiUserID.equals(defaultID)) {
				uddiUserID = "?";
			}
			if (!pwChanged && uddiPassword.equals(defaultPW)) {
				uddiPassword = "?";
			}
		}
	}

	/**
	 * Result messages go straight to the console through Messages, not into the buffered writer.
	 */
	private void println(String s) {
		Messages.println(s);
	}

	private void print(String s) {
		Messages.print(s);
	}

	/**
	 * Writes to the buffer only after initialize has created it.
	 */
	private void println() {
		if (pw != null) {
			pw.println();
		}
	}

	/**
	 * The flush pushes the BufferedWriter's content into sw before sw is read.
	 */
	private void close() {
		if (pw != null) {
			pw.flush();
			pw.close();
		}
	}

	/**
	 * The writer is closed here, so this must be the last output step of a run.
	 */
	private void writeOutcomeDetails() {
		close();
		System.out.println(sw);
	}

	/**
	 * This is a method to create a URL, distinguishing between HTTP and HTTPS
	 * protocols
	 */
	private final URL createURL(String url) throws MalformedURLException {
		URL url2 = null;
		// The test is case-sensitive; any other prefix is parsed with the default handler for its
		// protocol.
		if (url.startsWith("https")) {
			// URL handler must be created to handle
			url2 = new URL(null, url, new Handler());
		} else {
			url2 = new URL(url);
		}
		return url2;
	}

} // end UDDIUnpublish

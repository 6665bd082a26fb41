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
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.KeyedReference;

/**
 * This class connects to a UDDI registry and publishes either a new business,
 * or a new service (with its tModel and binding template) under an existing business
 * located using the find_business API call.
*/
public class UDDIPublish {
	
	// Flags recording whether the user name and password were given on the command line.
	private boolean idChanged = false, pwChanged = false;

	private static final String defaultID = "admin", defaultPW = "adminpwd";   // default user id and password
	private static final String defaultInquiryURL =  "http://localhost:9080/uddisoap/inquiryapi"; 
	private static final String defaultPublishURLnonsecure =  "http://localhost:9080/uddisoap/publishapi";
	private static final String defaultPublishURLsecure =  "https://localhost:9443/uddisoap/publishapi";
	
	// Inquiry and publish URLs of the registry
	private String inquiryURL = defaultInquiryURL, publishURLnonsecure = defaultPublishURLnonsecure, publishURLsecure = defaultPublishURLsecure;
	
	// Username and password used to authenticate with the registry
	private String uddiUserID = defaultID, uddiPassword = defaultPW;
	
	// Encryption Settings
	private boolean WASSecurityOn = true;
	// Turn on logging for uddi4j's internal workings
	private String uddi4jLoggingEnabled = "false";
	private String trustStoreDirPath;
	private static final String trustStoreFilename = "DummyClientTrustFile.jks";
	private static final String trustStorePassword = "WebAS";		//This is the password for the trust store file

	// UDDI registry specific data we'll fill in later
	private String tModelKey, businessKey, serviceKey, bindingKey ;
	private UDDIProxy proxy;

	// access to the registry is secured using an authentication token, returned by the registry when "logging in"
	private AuthToken myAuthToken;
	/**
	 * The authInfo string from the registry; it is passed to every save call.
	 */
	private String myAuthInfo;
	
	/**
	 * Command Line arguments
	 */
	private String publishName, businessDescription, businessName, serviceDescription, serviceName, wsdlLocation, accessPoint, publishedBusinessKey;
	/**
	 * Overwritten by parseArguments, which requires exactly one of -business or -service.
	 */
	private boolean isBusiness = true; //Business true, Service false
	private String[] args;
	private String language;
	private PrintWriter pw;
	private StringWriter sw;
	private boolean showUsage;
	private String propsFilename;
	private String cmdLinePublishUrl, cmdLineInquiryUrl;
	// for uddiPublish.properties
	private Properties uddiProps;
	/**
	 * Stays null unless the properties file holds at least one complete name/value group.
	 */
	private CategoryBag publishCatBag;

	// Property keys for uddiPublish.properties
	private static final String publishURLKey    = "wsdk.uddi.publish.url";
	private static final String inquiryURLKey    = "wsdk.uddi.inquiry.url";
	
	private static final String businessPropertyNamePrefix        = "wsdk.uddi.publish.be.keyref.name.";
	private static final String businessPropertyValuePrefix       = "wsdk.uddi.publish.be.keyref.value.";
	private static final String businessPropertyTModelPrefix      = "wsdk.uddi.publish.be.keyref.tmodelkey.";	
	private static final String servicePropertyNamePrefix        = "wsdk.uddi.publish.bs.keyref.name.";
	private static final String servicePropertyValuePrefix       = "wsdk.uddi.publish.bs.keyref.value.";
	private static final String servicePropertyTModelPrefix      = "wsdk.uddi.publish.bs.keyref.tmodelkey.";

	//All the possible options available for the business and services
	private static final String[] possibleOptions = {"-business", "-service", "-businessName", "-businessDescription", "-businessKey", "-serviceName", "-serviceDescription", "-serviceKey", "-wsdlLocation", "-accessPoint", "-username", "-password", "-uddiprops", "-publishUrl", "-inquiryUrl"};
	
	/**
	 * Arguments are only stored here; parseArguments interprets them.
	 */
	UDDIPublish(String[] args){
		this.args = args;
	}

	public static void main(String[] args){
		UDDIPublish cmd = new UDDIPublish(args);
		try {
			// Parse errors print the usage text as well. Errors from initialize or execute print
			// only their message.
			cmd. parseArguments();
		} catch (WSDKException ex) {
			cmd.writeUsageError(ex.getMessage());
			return;
		}

		// -help anywhere, or no arguments at all, shows usage and skips all registry work.
		if(cmd.showUsage){
			cmd.writeUsage();
			return;
		}
		
		try {
			cmd.initialize();
			cmd.execute();
			cmd.writeOutcomeDetails();
		}
		catch(WSDKException re){
			Messages.printerr(re.getLocalizedMessage() );
		}
	}
	
	
	private void initialize() {
		// using properties file? if so, process the file
		if ( propsFilename != null ) {
			processProps();
		}
		
		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
				
		if(WASSecurityOn){
			// Basic-auth credentials are set as system properties only when security is on, after
			// processProps may have changed them.
			if(uddiUserID != null) System.setProperty("http.basicAuthUserName", uddiUserID);
			if(uddiPassword != null) System.setProperty("http.basicAuthPassword", uddiPassword);
			// Configure SSL using the application server's trust store
			String WAS_HOME = System.getProperty( "wsdk.app.server.home" );
			// Without the application server home there is no trust store path, so secure
			// publishing cannot proceed.
			if ( WAS_HOME == null || WAS_HOME.equals("") )
				throw new WSDKException( Messages.getString("UDDIPublish.no_was_home") );
			
			// set the full path to truststore file location based on the application server path
			trustStoreDirPath = WAS_HOME + File.separatorChar + "etc" + File.separatorChar;
			// Example: with wsdk.app.server.home "/opt/was" on a '/' file system, the trust store
			// is "/opt/was/etc/DummyClientTrustFile.jks". The directory path always ends with a
			// separator.
			System.setProperty("javax.net.ssl.trustStore", trustStoreDirPath + trustStoreFilename);	//Specify the trust file for the ssl connection.
			System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
			// This makes URL resolve the https scheme through the IBM protocol handler package.
			// The IBM JSSE provider is added for the SSL connection.
			System.setProperty("java.protocol.handler.pkgs","com.ibm.net.ssl.internal.www.protocol");
			Security.addProvider(new IBMJSSEProvider());
		}
		// Turn on or off logging for uddi4j's internal workings
		System.setProperty("org.uddi4j.logEnabled", uddi4jLoggingEnabled);
		
		sw = new StringWriter();
		// Output written to pw stays buffered and reaches sw only when close() flushes it.
		pw = new PrintWriter( new BufferedWriter( sw));
		
		// Create the proxy -- this is the main object this program
		// uses to communicate with UDDI.
		proxy = new UDDIProxy();
		try {
		   proxy.setInquiryURL(createURL(inquiryURL));
		   if(WASSecurityOn)
		   	proxy.setPublishURL(createURL(publishURLsecure));
		   else
		   	proxy.setPublishURL(publishURLnonsecure);

		}
		catch(MalformedURLException e){
			throw new WSDKException( Messages.getString("UDDIPublish.malformed_url") );
		}
	}

	private void execute(){		
		//Get the auth token from the registry
		try {
			// Every save call below is authorised with myAuthInfo, so the token must be obtained
			// before any publish step. A missing token surfaces as a NullPointerException on
			// getAuthInfoString and is reported as an authentication error.
			myAuthToken = proxy.get_authToken(uddiUserID, uddiPassword);
			myAuthInfo = myAuthToken.getAuthInfoString();
		}
		catch(NullPointerException e){
			throw new WSDKException( Messages.getString("UDDIPublish.auth_error") );
		}
		catch(UDDIException e){
			throw new WSDKException(Messages.getString("UDDIPublish.auth_uddi_error") 
					+ e.getDispositionReport().getErrInfoText());
		}
		catch(TransportException e){
			throw new WSDKException(Messages.getFormattedString("UDDIPublish.transport_error",
							new Object [] { e.getLocalizedMessage() } ) );
		} 
		
		if(isBusiness){
			//Create a new business
			publishBusiness();
		}
		else{
			//Search for the business and create a new service
			publishService();
		}
	}
	
	/**********
	* The publishBusiness() method is used to create a new business
	*/
	private void publishBusiness(){

		// The empty business key asks the registry to create a new entity and assign its key. The
		// assigned key is read back from the response.
		BusinessEntity myBusinessEntity = new BusinessEntity("", businessName);
		if ( businessDescription != null ) {
			myBusinessEntity.setDefaultDescriptionString(businessDescription);
		}
		if ( publishCatBag != null ) {
			myBusinessEntity.setCategoryBag(publishCatBag);
		}

		Vector myBusinessEntities = new Vector();
		myBusinessEntities.addElement(myBusinessEntity);

		// the proxy takes two parameters:
		// 1. Save_business is a protected method -- it needs an authentication token.
		// 2. Takes a vector of entities to save.
		// a vector is returned
		try {
			BusinessDetail myBusinessDetail = proxy.save_business(myAuthInfo, myBusinessEntities);

			Vector myBusinessEntityVector = myBusinessDetail.getBusinessEntityVector();

			//There should be only one result returned
			BusinessEntity savedBusinessEntity = (BusinessEntity) myBusinessEntityVector.elementAt(0);
			//Get the business key
			publishedBusinessKey = savedBusinessEntity.getBusinessKey();
		
			println( Messages.getString("UDDIPublish.publish_success") );
			println( Messages.getFormattedString("UDDIPublish.business_created", 
						new Object[] { publishedBusinessKey } ) );
		    }
		catch(UDDIException e){
			throw new WSDKException(Messages.getString("UDDIPublish.business_uddi_error")
				+ e.getDispositionReport().getErrInfoText());
		}
		catch(TransportException e){
			//Cannot contact the uddi registry
			throw new WSDKException(Messages.getString("UDDIPublish.business_uddi_error")
				+ e.getLocalizedMessage());
		}
	}
	
	/**********
	* The locateBusiness() method is used to search the registry for 
	* the business specified on the command line.
	*/
	private BusinessInfos locateBusiness(){
		
		BusinessList myBusinessList = null;
		Vector names = new Vector();
		names.add(new Name(businessName));
	
		FindQualifiers quals = new FindQualifiers();
		quals.add(new FindQualifier("exactNameMatch"));
		try {
			// exactNameMatch restricts the search to businesses whose name equals businessName,
			// rather than starting with it.
			myBusinessList = proxy.find_business( names, null, null, null, null, quals, 0);
		}	  	  
		catch(UDDIException e){
			//This is not a SOAP exception, it was passed from the uddi registry (i.e. dispositionReport)
			throw new WSDKException( Messages.getString("UDDIPublish.locate_uddi_error")  
				+ e.getDispositionReport().getErrInfoText());
		}
		catch(TransportException e){
			//This is a problem with the UDDIProxy or Server connection, which should be reported
			throw new WSDKException( Messages.getString("UDDIPublish.locate_soap_error")  
				+ e.getLocalizedMessage() );
		}
		
		BusinessInfos bis = myBusinessList.getBusinessInfos();
		
		//If more than one business key returned then used the one provide by -businessKey option
		if((bis.size() > 1) && (businessKey != null)){
			BusinessInfos tmpBis = new BusinessInfos();
			for ( int i = 0; i < bis.size(); i++ ) {
				BusinessInfo bi = bis.get( i );
				if( bi.getBusinessKey().equalsIgnoreCase(businessKey) )
					tmpBis.add( bi );
			}
			// use the only match using businessKey if found (should be)
			if ( tmpBis.size() > 0 )
				bis = tmpBis;
			return bis;
		}
		else{
			return bis;
		}	
	}
		
	/**
	 * Create the business service
	 */
	private void createBusinessService(){
		BusinessService bs = new BusinessService();
		//service description is optional, service name is intended for human-discoverability
		bs.setDefaultNameString(serviceName, null);
		bs.setBusinessKey(businessKey);
		// The empty service key makes the registry assign a new one. The service is saved with an
		// empty binding template list; its binding is added separately by createBindingTemplate.
		bs.setServiceKey("");	
		
		if(serviceDescription != null){
			bs.setDefaultDescriptionString(serviceDescription);
		}
		Vector bTemplatesVector = new Vector();
		BindingTemplates bTemplates = new BindingTemplates();		
		bTemplates.setBindingTemplateVector(bTemplatesVector);
		bs.setBindingTemplates(bTemplates);
		
		if ( publishCatBag != null ) {
			bs.setCategoryBag(publishCatBag);
		}

		Vector entities = new Vector();
		entities.addElement(bs);
		try{			
			ServiceDetail sd = proxy.save_service(myAuthInfo, entities);
			serviceKey = ((BusinessService)sd.getBusinessServiceVector().elementAt(0)).getServiceKey();
			println( Messages.getFormattedString("UDDIPublish.service_created", 
				new Object[] { serviceKey } ) );
		}
		// this will catch an exception thrown from UDDI
		catch(UDDIException e){
			throw new WSDKException( Messages.getString("UDDIPublish.service_uddi_error")  
				+ e.getDispositionReport().getErrInfoText() );
		} catch(TransportException e){
			throw new WSDKException( Messages.getString("UDDIPublish.service_soap_error")  
				+ e.getLocalizedMessage() );
		}
	}
	
	/**
	 * Create a tModel
	 */
	private void createTModel(){
		// Create a tModel
		TModel tm = new TModel();
		// Example: serviceName "Quote" gives the tModel name "Quote tModel".
		tm.setName(serviceName + " tModel");
		tm.setTModelKey("");
		
		// create an overviewURL to accompany the IID in the tModel
		OverviewDoc od = new OverviewDoc();
		od.setOverviewURL(wsdlLocation);
		tm.setOverviewDoc(od);
	   
	    // This keyed reference marks the tModel as a wsdlSpec in the uddi-org:types category. Its
	    // overview URL points at the WSDL document.
	    KeyedReference kRef = new KeyedReference("uddi-org:types", "wsdlSpec");
	    kRef.setTModelKey("UUID:C1ACF26D-9672-4404-9D70-39B756E62AB4");
	    Vector kRefVec = new Vector();	    
	    kRefVec.addElement(kRef);	   
	    CategoryBag cBag = new CategoryBag();	    
	    cBag.setKeyedReferenceVector(kRefVec);	   
	    tm.setCategoryBag(cBag);
		    
		Vector entities = new Vector();
		entities.addElement(tm);
		// try to save the tModel
		try {
			TModelDetail tmd = proxy.save_tModel(myAuthInfo, entities);
			tModelKey = ((TModel)tmd.getTModelVector().elementAt(0)).getTModelKey();
			println( Messages.getFormattedString("UDDIPublish.TModel_created", 
							new Object[] { businessName, businessKey, tModelKey } ) );
		} catch(UDDIException e){
			// error reported by the uddi registry
			throw new WSDKException( Messages.getString("UDDIPublish.TModel_uddi_error")  
				+ e.getDispositionReport().getErrInfoText() );
		} catch(TransportException e){
			throw new WSDKException( Messages.getString("UDDIPublish.TModel_soap_error")  
				+ e.getLocalizedMessage() );
		}
	}
	
	/**
	 * Create a Binding Template
	 */
	private void createBindingTemplate(){
		
		// create minimalist binding template for the accessPoint
		BindingTemplate bt = new BindingTemplate();
		bt.setServiceKey(serviceKey);
		// The empty binding key makes the registry assign a new one. This step requires serviceKey
		// from createBusinessService and tModelKey from createTModel.
		bt.setBindingKey("");
		
		// create an access point url
		AccessPoint ap = new AccessPoint();
		// The URL type is always recorded as "http", whatever scheme the access point uses.
		ap.setURLType("http");
		ap.setText(accessPoint);
		bt.setAccessPoint(ap);
		
		// create an overviewURL to accompany the IID in the tModel
		OverviewDoc od = new OverviewDoc();
		od.setOverviewURL(wsdlLocation);
		// use this overviewURL to refer to a wsdl document
		InstanceDetails id = new InstanceDetails();
		id.setOverviewDoc(od);
			
		// now build the new tModelInstanceInfo to associate to the bindingTemplate
		TModelInstanceInfo tModInfo = new TModelInstanceInfo(tModelKey);
		tModInfo.setInstanceDetails(id);
		
		// ...and: add the new tModelInstanceInfo to Vector and add to bindingTemplate
		Vector tModInfoVector = new Vector();
		tModInfoVector.addElement(tModInfo);
		TModelInstanceDetails tModDetails = new TModelInstanceDetails();
		tModDetails.setTModelInstanceInfoVector(tModInfoVector);
		bt.setTModelInstanceDetails(tModDetails);
		
		// ...save bindingTemplate to UDDI
		Vector entities = new Vector();
		entities.addElement(bt);
		try {
			BindingDetail bd = proxy.save_binding(myAuthInfo, entities);
			bindingKey = ((BindingTemplate)bd.getBindingTemplateVector().elementAt(0)).getBindingKey();
			println( Messages.getFormattedString("UDDIPublish.binding_created", 
				new Object[] { bindingKey } ) );
		} catch(UDDIException e){
			// error reported by the uddi registry
			throw new WSDKException( Messages.getString("UDDIPublish.binding_uddi_error")
				+ e.getDispositionReport().getErrInfoText() );
		} catch(TransportException e){
			throw new WSDKException( Messages.getString("UDDIPublish.binding_soap_error")  
				+ e.getLocalizedMessage() );
		}
	}
	
	/**
	 * Publish the service
	 */
	private void publishService(){
		BusinessInfos busInfos = locateBusiness();
	    	
		int businessCount = busInfos.size();
		// Nothing is published unless exactly one business matches. With several matches, the keys
		// are printed so one can be chosen with -businessKey.
		if (businessCount == 0) {
			println( Messages.getFormattedString("UDDIPublish.business_not_found", 
				new Object[] { businessName } ) );	    		
		}
		else if (businessCount > 1) {
			println(Messages.getFormattedString("UDDIPublish.business_found", 
						new Object[] { new Integer(businessCount), businessName } ) );
			this.buildBusKeyList(busInfos);
		}
		else if (businessCount == 1){
			businessKey = (busInfos.get(0)).getBusinessKey();
			// Order matters: the binding template references tModelKey and serviceKey, so the
			// tModel and the service must be saved before createBindingTemplate runs.
			createTModel();
			createBusinessService();
			createBindingTemplate();
		}
	}
	
	/**
	 * This method goes through the arguments passed in from the command line and 
	 * sets the options they specify
	 */
	private void parseArguments() {
		boolean typeFound = false;
		boolean help = false;

		for ( int i = 0; i < args.length; i++ ) {
			// Option names are matched case-insensitively; their values are trimmed but otherwise
			// kept as given.
			if ( args[i].toLowerCase().equals( "-help" ) ) {
				help = true;
			}
		}

		if ( args.length == 0 || help ) {
			showUsage =  true;
			return;
		}
		
		// Pre-search the parms to determine if the publish type was specified
		for ( int i = 0; i < args.length; i++ ) {

			if ( args[i].toLowerCase().equals( "-business" ) ) {
				// if we've already found the type and it's not what we're
				// currently looking at then throw an exception
				if ( typeFound && ( isBusiness == false ) )
					throw new WSDKException( Messages.getString("UDDIPublish.business_or_service")  );
				isBusiness = true;
				typeFound = true;
			} else if ( args[i].toLowerCase().equals( "-service" ) ) {
				// if we've already found the type and it's not what we're
				// currently looking at then throw an exception
				if ( typeFound && ( isBusiness == true ) )
					throw new WSDKException( Messages.getString("UDDIPublish.business_or_service")  );
				isBusiness = false;
				typeFound = true;
			}
		}

		//The command line option must have a type specified by business or service
		if ( !typeFound ){
			throw new WSDKException( Messages.getString("UDDIPublish.must_specify_type")  );
		}

		//Now parse for all the other options
		for ( int i = 0; i < args.length; i++ ) {

			if ( args[i].toLowerCase().equals( "-business" ) ) {
			} else if ( args[i].toLowerCase().equals( "-service" ) ) {
			} else if ( args[i].toLowerCase().equals( "-businessname" ) ) {
				if ( businessName != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
				// next parameter has business name specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_business_name" ) );
						
				// The value token is not skipped: the next iteration sees it as an argument again.
				// A value beginning with "-" (other than "-D...") is therefore also reported as an
				// invalid option.
				businessName = args[i + 1].trim();
				// Each value must be non-empty after trimming and pass
				// ConsoleUtil.allowedParameter against the option list; otherwise the option's own
				// "missing value" message is used.
				if ( businessName.length() == 0 || !ConsoleUtil.allowedParameter( possibleOptions, businessName ) )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_business_name" ) );

			} else if ( args[i].toLowerCase().equals( "-businesskey" ) ) {
				// -businessKey is valid only for a service, where it selects the parent business
				// among several matches.
				if ( isBusiness )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.not_valid_with_business", new Object[] { args[i] } ) );
				if ( businessKey != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
				// next parameter has a business key specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.unique_business_name" ) );
								
				businessKey = args[i + 1].trim();
				if ( businessKey.length() == 0 || !ConsoleUtil.allowedParameter( possibleOptions, businessKey ) )
					throw new WSDKException( Messages.getString(
								"UDDIPublish.no_business_key" ) );

			} else if ( args[i].toLowerCase().equals( "-businessdescription" ) ) {
				if ( !isBusiness )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.not_valid_with_service", new Object[] { args[i] } ) );
				if ( businessDescription != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
						
				// next parameter has a text description for a business?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_business_description" ) );
						 
				businessDescription = args[i + 1].trim();
				if ( businessDescription.length() == 0 || !ConsoleUtil.allowedParameter(  possibleOptions, businessDescription ) )
					throw new WSDKException( Messages.getString(
						"UDDIPublish.no_business_description" ) );

			} else if ( args[i].toLowerCase().equals( "-servicename" ) ) {
				if ( isBusiness )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.not_valid_with_business", new Object[] { args[i] } ) );
				if ( serviceName != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
				// next parameter has Service name specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_service_name" ) );
								
				serviceName = args[i + 1].trim();
				if ( serviceName.length() == 0 || !ConsoleUtil.allowedParameter(  possibleOptions, serviceName ) )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_service_name" ) );

			} else if ( args[i].toLowerCase().equals( "-servicedescription" ) ) {
				if ( isBusiness )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.not_valid_with_business", new Object[] { args[i] } ) );
				if ( serviceDescription != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
						
				// next parameter has a text description for the service?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_service_description" ) );

				serviceDescription = args[i + 1].trim();
				if ( serviceDescription.length() == 0 || !ConsoleUtil.allowedParameter( possibleOptions, serviceDescription )) 
					throw new WSDKException( Messages.getString(
									"UDDIPublish.no_service_description" ) );

			} else if ( args[i].toLowerCase().equals( "-wsdllocation" ) ) {
				if ( isBusiness )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.not_valid_with_business", new Object[] { args[i] } ) );
				if ( wsdlLocation != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
				// next parameter has wsdl location specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_wsdl_interface" ) );

				wsdlLocation = args[i + 1].trim();
				if ( wsdlLocation.length() == 0 || !ConsoleUtil.allowedParameter( possibleOptions, wsdlLocation )) 
					throw new WSDKException( Messages.getString(
									"UDDIPublish.no_wsdl_interface" ) );
													
			} else if ( args[i].toLowerCase().equals( "-accesspoint" ) ) {
				if ( isBusiness )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.not_valid_with_business", new Object[] { args[i] } ) );
				if ( accessPoint != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
						
				// next parameter has access point specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_accesspoint" ) );

				accessPoint = args[i + 1].trim();
				if ( accessPoint.length() == 0 || !ConsoleUtil.allowedParameter( possibleOptions, accessPoint ) )
					throw new WSDKException( Messages.getString(
									"UDDIPublish.no_accesspoint" ) );
																								
			} else if ( args[i].toLowerCase().equals( "-username" ) ) {
				// idChanged is set before the value is validated. A rejected value throws anyway,
				// so the flag matters only on success.
				if ( !uddiUserID.equals( defaultID ) )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
						
				// next parameter has user name specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_username" ) );
				uddiUserID = args[i+1].trim();
				idChanged = true;
				if ( uddiUserID.length() == 0 || !ConsoleUtil.allowedParameter( possibleOptions, uddiUserID ) )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_username" ) );

			} else if ( args[i].toLowerCase().equals( "-password" ) ) {
				if ( !uddiPassword.equals( defaultPW ) )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );
						
				// next parameter has password specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_password" ) );
				uddiPassword = args[i+1].trim();
				pwChanged = true;
				if ( uddiPassword.length() == 0 ||!ConsoleUtil.allowedParameter( possibleOptions, uddiPassword ) )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_password" ) );
					
			} else if ( args[i].toLowerCase().equals( "-uddiprops" ) ) {
				if ( propsFilename != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );

				// next parameter has a filename specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_properties_file" ) );
				propsFilename = args[i+1].trim();
				if ( propsFilename.length() == 0 ||!ConsoleUtil.allowedParameter( possibleOptions, propsFilename ) )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_properties_file" ) );
												
			} else if ( args[i].toLowerCase().equals( "-publishurl" ) ) {
				if ( cmdLinePublishUrl != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );

				// next parameter has a url specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_publish_url" ) );
				cmdLinePublishUrl = args[i+1].trim();
				if ( cmdLinePublishUrl.length() == 0 ||!ConsoleUtil.allowedParameter(  possibleOptions, cmdLinePublishUrl ) )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_publish_url" ) );
				// One -publishUrl value serves both the secure and the non-secure publish URL, so
				// the security setting does not change which registry is used.
				publishURLnonsecure = cmdLinePublishUrl;
				publishURLsecure = cmdLinePublishUrl;
			} else if ( args[i].toLowerCase().equals( "-inquiryurl" ) ) {
				if ( cmdLineInquiryUrl != null )
					throw new WSDKException( Messages.getFormattedString(
							"UDDIPublish.already_specified", new Object[] { args[i] } ) );

				// next parameter has a url specified?
				if ( ( i + 1 ) >= args.length )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_inquiry_url" ) );
				cmdLineInquiryUrl = args[i+1].trim();
				if ( cmdLineInquiryUrl.length() == 0 ||!ConsoleUtil.allowedParameter( possibleOptions, cmdLineInquiryUrl ) )
					throw new WSDKException( Messages.getString(
							"UDDIPublish.no_inquiry_url" ) );
				inquiryURL = cmdLineInquiryUrl;
			}else if((args[i].startsWith( "-" )) && !args[i].startsWith( "-D" )){
				throw new WSDKException( Messages.getFormattedString(
										"UDDIPublish.invalid_arg", new Object[] { args[i] } ) );
			}
		}	
		//Now verify that the required options for the business or service are valid
		if(isBusiness){
			if(businessName == null){
				throw new WSDKException( Messages.getString("UDDIPublish.no_business_name") );
			}	
		}	
		else{
			if ( serviceName == null )
				throw new WSDKException( Messages.getString(
					"UDDIPublish.no_service_name" ) );
			
			if ( businessName == null )
				throw new WSDKException( Messages.getString(
					"UDDIPublish.no_parent_business" ) );

			if ( wsdlLocation == null )
				throw new WSDKException( Messages.getString(
					"UDDIPublish.no_wsdl_uri" ) );

			if ( accessPoint == null )
				throw new WSDKException( Messages.getString(
					"UDDIPublish.no_access_point" ) );
		}
	}

	/**
	 * write out the usage statement with a reason (error)
	 */
	void writeUsageError(String msg) {
		Messages.println (
				Messages.getFormattedString( "UDDIPublish.bad_input", new Object[] { msg } ) );
		writeUsage();	// write out standard usage statement
	}

	
	/**
	 * write out the correct usage of this command
	 */
	void writeUsage() {
		String osname = System.getProperty("os.name");
		// Example: os.name "Linux" gives ".sh", while any name containing "windows" gives no
		// extension. The result is substituted into the usage text.
		String extension = (osname.toLowerCase().indexOf("windows") != -1) ? "" : ".sh";
		Messages.println (Messages.getFormattedString("UDDIPublish.usage", new Object[] {extension}) );
	}
	
	/**
	 * processProps()
	 * This method processes the properties file, and sets the default UDDI registry
	 * for the command line from the file. Uses certain predefined key prefixes
	 * to determine where to get the data.
	 * 
	 * @throws WSDKException
	 */
	private void processProps() throws WSDKException {	
		uddiProps = new Properties();
		
		FileInputStream is = null;
		try {
			is = new FileInputStream( propsFilename );
			// if input file is null, give up
			if( is == null )
				throw new WSDKException(Messages.getFormattedString(
						"UDDIPublish.properties_error", new Object[] { propsFilename } ) );
			uddiProps.load( is );
		}
		catch( FileNotFoundException e ) {		
			throw new WSDKException(Messages.getFormattedString(
				"UDDIPublish.properties_not_found", new Object[] { propsFilename } ) );
		}
		catch( IOException ioe ) {
			throw new WSDKException(Messages.getFormattedString(
					"UDDIPublish.properties_io_error", new Object[] { propsFilename } ) 
					+ ioe.getLocalizedMessage() );
		}
		catch( IllegalArgumentException iae) {
			// Properties.load throws IllegalArgumentException on a malformed escape in the file;
			// it is reported with the file name.
			throw new WSDKException(Messages.getFormattedString(
					"UDDIPublish.properties_arg_error", new Object[] { propsFilename } ) 
					+ iae.getLocalizedMessage() );
		}
		finally {
			if ( is != null ) {
				try {
					is.close();
				} catch ( IOException e ) {
				}
			}
		}

		Messages.println(Messages.getFormattedString("UDDIPublish.using_properties", 
				new Object[] {propsFilename} ) );		

		// URLs are set before the category bag; both read the uddiProps loaded above.
		setURLsFromProperties();	// sets the registry urls from the properties file
		setCategoryBagFromProperties(); // sets any keyed references specified in properties file:
	}
		
	/**
	 * setURLsFromProperties()
	 * - obtains and sets the appropriate urls from the properties file if specified
	 */
	private void setURLsFromProperties() {
		String url = uddiProps.getProperty( publishURLKey );
		boolean urlChange = false;
		// set the url based on key value found in the properties file
		if ( url != null && url.length() > 0 ) {
			if ( cmdLinePublishUrl == null ) {
				// A publish URL from the file replaces only the secure URL. It is ignored entirely
				// when -publishUrl was given, so the command line wins over the file.
				publishURLsecure = url;						
				Messages.println(Messages.getFormattedString("UDDIPublish.using_publish_url", 
						new Object[] { url } ) );
				if ( !publishURLsecure.equals( defaultPublishURLsecure ) )
					urlChange = true;
			}
		}
		url = uddiProps.getProperty( inquiryURLKey );
		if ( url != null && url.length() > 0 ) {
			if ( cmdLineInquiryUrl == null ) {
				inquiryURL = url;						
				Messages.println(Messages.getFormattedString("UDDIPublish.using_inquiry_url", 
						new Object[] { url } ) );
				if ( !inquiryURL.equals( defaultInquiryURL ) )
					urlChange = true;
			}
		}
		// if the default urls are still in use, keep the default userid and password;
		// otherwise the default userid and password are not used
		if ( !urlChange ) {
			Messages.println( Messages.getString( "UDDIPublish.publishing" ) );
		} else {
			// userids and passwords should also be specified
			if ( idChanged == false && uddiUserID.equals( defaultID ) )
				uddiUserID = "?";
			if ( pwChanged == false && uddiPassword.equals( defaultPW ) )
				uddiPassword = "?";
		}
	}

	/**
	 * setCategoryBagFromProperties()
	 * -- sets the keyed references from the properties file
	 */
	private void setCategoryBagFromProperties() {
		// key names and prefixes to process
		String namePrefix = null;
		String valuePrefix = null;
		// The prefix set follows isBusiness, which parseArguments has already fixed, because
		// properties are processed only in initialize.
		String tmodelPrefix = null;

		// check if we are working with a business or a service 
		// since they use different prefixes
		if( isBusiness){
			namePrefix = businessPropertyNamePrefix;
			valuePrefix = businessPropertyValuePrefix;
			tmodelPrefix = businessPropertyTModelPrefix;
		} else {
			namePrefix = servicePropertyNamePrefix;
			valuePrefix = servicePropertyValuePrefix;
			tmodelPrefix = servicePropertyTModelPrefix;
		}
		
		// now process the keyed references based on the identities found
		Vector keyRefs = new Vector();
		// determine the list of key refs specified	
		// def:  keyref identity is the text that follows the prefix
		// so, put all the "identities" in a hash set so that we can process each as a group, 
		// e.g.,  for identity abc123, there should be at least <name prefix>abc123 and
		//    <value prefix>abc123, and the third value is optional, i.e., <tmodelkey prefix>abc123
		//    so there are 3 properties part of each entry, with the identity being part of each property's key

		HashSet krIdentities = new HashSet();
		String name = null;
	
		Enumeration keys = uddiProps.propertyNames();
		while ( keys.hasMoreElements() ) {
			String id = null;		// we'll find the identity string by determining prefix

			name = (String) keys.nextElement();
			if ( name.startsWith( namePrefix ) ) {
				id = name.substring( namePrefix.length() );
			} else if ( name.startsWith( valuePrefix ) ) {
				id = name.substring( valuePrefix.length() );
			} else if ( name.startsWith( tmodelPrefix ) ) {
				id = name.substring( tmodelPrefix.length() );
			}
			// An identity is the text after the prefix. For example,
			// "wsdk.uddi.publish.be.keyref.name.a1" and "wsdk.uddi.publish.be.keyref.value.a1"
			// both yield identity "a1", and the set merges them into one group. A key equal to the
			// bare prefix gives an empty identity and is skipped.
			if ( id != null && id.length() > 0 ) {
				krIdentities.add( id );
			}
		}
		// now process each identity to get the key name/value/tModel grouping determined
		Iterator it = krIdentities.iterator();
		while ( it.hasNext() ) {
			String temp = null;
			String id = (String) it.next();
			KeyedReference kr = new KeyedReference();		// new keyref to contain the key name/value
			//name and value are required, tModel is not
			boolean nameHasBeenSet = false;
			boolean valueHasBeenSet = false;

			temp = uddiProps.getProperty( namePrefix + id );
			if ( temp != null && temp.length() > 0 ) {
				kr.setKeyName( temp );
				nameHasBeenSet = true;
			}
				
			temp = uddiProps.getProperty( valuePrefix + id );
			if ( temp != null && temp.length() > 0 ) {
				kr.setKeyValue( temp );
				valueHasBeenSet = true;
			}

			temp = uddiProps.getProperty( tmodelPrefix + id );
			if ( temp != null && temp.length() > 0 ) {
				kr.setTModelKey( temp );
			}

			// now that we've processed all the values for an identity, 
			// check to make sure required values are set				
			if ( nameHasBeenSet && valueHasBeenSet )
				keyRefs.add( kr );
		}
		
		// publishCatBag stays null when no complete group exists, and the publish methods then
		// leave the category bag unset.
		if ( keyRefs.size() > 0 ) {
			// now add the keyedrefs to the categorybag
			publishCatBag = new CategoryBag();
			publishCatBag.setKeyedReferenceVector( keyRefs );
		
		} else {
			Messages.println( Messages.getString( "UDDIPublish.no_keyed_ref" ) );
		}
	}

	/**
	 * This method prints the list of business keys
	 * so that one can be chosen using the -businessKey option
	 */
	private void buildBusKeyList(BusinessInfos busInfos) {
		for ( int i = 0; i < busInfos.size(); i++ ){
			println( Messages.getFormattedString("UDDIPublish.business_key", 
				new Object [] { busInfos.get( i ).getBusinessKey() } ) );
		}
	}
	
	/**
	 * This method prints the list of service keys
	 */
	private void buildServiceKeyList(ServiceInfos serInfos) {
		for ( int i = 0; i < serInfos.size(); i++ ) {
			println( Messages.getFormattedString("UDDIPublish.service_key", 
				new Object [] {serInfos.get(i).getServiceKey() } ) );
		}
	}
		
	private void println( String s ) {
		Messages.println( s );
	}

	private void print( String s ) {
		Messages.print( s );
	}

	/**
	 * Unlike println(String), which writes through Messages, this writes to the buffered pw and
	 * does nothing before initialize creates it.
	 */
	private void println() {
		if ( pw != null )
			pw.println();
	}

	/**
	 * pw is null if initialize never ran, so this is then a no-op.
	 */
	private void close() {
		if ( pw != null ) {
			pw.flush();
			pw.close();
		}
	}
	
	/**
	 * close() must run first, because the BufferedWriter holds text that would otherwise not
	 * appear in sw.
	 */
	private void writeOutcomeDetails() {
		close();
		//Write the String Writer in the console
		System.out.println(sw);
	}
	
	private final URL createURL(String urlString) throws
				 MalformedURLException {
		URL url;
		// secure URLs use the IBM https handler
		if(urlString.startsWith("https")) {
			url = new URL(null, urlString, new Handler());
		} else {
			url = new URL(urlString);
		}
		return url;
	}
}

package com.ibm.rcl.reporting.util;

/**
 * This interface is used to collect all the String constants in a single file. These include the strings used for logging,
 * messages shown to the client, keys and labels.
 */
public interface ConstantsForReporting
{
	/*
    *=====================================================
    *
    *  Constants for describing the methods
    *
    *-----------------------------------------------------
    */
	
	public static final String strEnteringMethod = "Entering the method"; /** Constant used for mentioning inside the log file that the control has leaked into some method */

	/**
	 * Every field of an interface is implicitly public, static and final, so the explicit
	 * modifiers add nothing. Each value is a String literal, which makes it a compile-time
	 * constant that the compiler copies into every class using it. After changing a value,
	 * recompile all those classes, or they keep the old text. Compare these values with equals
	 * rather than ==.
	 */
	public static final String strLeavingMethod = "Leaving the method"; /** Constant used for mentioning inside the log file that the control has left some method */

	/**
	 * These three messages follow each other: the current thread context is obtained first, then
	 * the access tokens and the consumer properties are read from it. The last two have nothing to
	 * read until the context exists.
	 */
	public static final String strObtainingThreadContext = "Obtaining the current thread context"; /** Constant used for 'Obtaining the current thread context' log message. */

	public static final String strObtainingAccessTokens = "Obtaining the access tokens from the current thread context"; /** Constant used for 'Obtaining the access tokens from the current thread context' log message. */

	public static final String strObtainingConsumerProperties = "Obtaining the consumer properties from the current thread context"; /** Constant used for 'Obtaining the consumer properties from the current thread context' log message. */

	/**
	 * This is a log line and carries no message code. The client-facing database messages with
	 * codes are strDatabaseUnreachable and strDatabaseInternalErrorOcurred further down.
	 */
	public static final String strNoResponseFromDatabase =  "There has been no response from the database."; /** Constant used for 'There has been no response from the database.' log message. */

	public static final String strRespondingToClient =  "Ready to send the response back to the client."; /** Constant used for 'Ready to send the response back to the client.' log message. */

	public static final String strQueryStringFromClient = "The query string sent by the client is as follows."; /** Constant used for 'The query string sent by the client is as follows.' log message. */

	public static final String strListOfLicenseServers = "The SQL expression for the license servers is as follows."; /** Constant used for 'The SQL expression for the license servers is as follows.' log message. */

	public static final String strarrListOfProducts = "The SQL expression for the products is as follows."; /** Constant used for 'The SQL expression for the products is as follows.' log message. */

	public static final String strarrListOfLicenseTypes = "The SQL expression for the license types is as follows."; /** Constant used for 'The SQL expression for the license types is as follows.' log message. */

	public static final String strarrListOfChargebackGroupUUIDs = "The SQL expression for the Chargeback Group UUIDs is as follows."; /** Constant used for 'The SQL expression for the Chargeback Group UUIDs is as follows.' log message. */

	public static final String strLQEEndPoint = "The LQE endpoint is as follows."; /** Constant used for 'The LQE endpoint is as follows.' log message. */

	public static final String strLQEEndPointNotFound = "The LQE endpoint has not been found."; /** Constant used for 'The LQE endpoint has not been found.' log message. */

	public static final String strQueryToBeExecuted = "The query to be executed is as follows."; /** Constant used for 'The query to be executed is as follows.' log message. */

	public static final String strPropertiesFileNotFound = "The properties file has not been found."; /** Constant used for 'The properties file has not been found.' log message. */

	public static final String strIOErrorOccurred = "An IO error has occurred."; /** Constant used for 'An IO error has occurred.' log message. */

	public static final String strFileNotFoundErrorOccurred = "A File Not Found error has occurred."; /** Constant used for 'A File Not Found error has occurred.' log message. */

	public static final String strUnknownErrorOccurred = "An unknown error has occurred."; /** Constant used for 'An unknown error has occurred.' log message. */

	public static final String strNULLPointerErrorOccurred = "A NULL pointer has been found."; /** Constant used for 'A NULL pointer has been found.' log message. */

	public static final String strJDOMErrorOccurred = "A JDOM error has occurred."; /** Constant used for 'A JDOM error has occurred.' log message. */

	public static final String strJSONErrorOccurred = "A JSON error has occurred."; /** Constant used for 'A JSON error has occurred.' log message. */
	
	public static final String strUnsupportedCharEncodingErrorOccurred = "A Unsupported Character Encoding error has occurred."; /** Constant used for 'A Unsupported Character Encoding error has occurred.' log message. */

	public static final String strSAXErrorOccurred = "A SAX error has occurred."; /** Constant used for 'A SAX error has occurred.' log message. */
	
	/**
	 * ParserConfigurationException is what a DocumentBuilderFactory throws when it cannot create a
	 * DocumentBuilder with the requested settings, so this message belongs to the first parsing
	 * step.
	 */
	public static final String strParserConfigurationErrorOccurred = "A ParserConfigurationException error has occurred."; /** Constant used for 'A ParserConfigurationException error has occurred.' log message. */

	public static final String strDateParsingErrorOccurred = "A Date parsing error has occurred."; /** Constant used for 'A Date parsing error has occurred.' log message. */
	
	public static final String strTransformerConfigurationErrorOccurred = "A Transformer Configuration error has occurred.";  /** Constant used for 'A Transformer Configuration error has occurred.' log message. */
	
	/**
	 * In Java, listing the files of a directory throws SecurityException when a security manager
	 * denies read access. This message names that cause, not an I/O failure.
	 */
	public static final String strSecurityErrorOccurred = "A Security Manager prevents reading the files in the directory.";  /** Constant used for 'A Security Manager prevents reading the files in the directory.' log message. */
	
	public static final String strSQLErrorOcurred = "A SQL execution error has ocurred.";  /** Constant used for 'A SQL execution error has ocurred.' log message. */
	
	public static final String strClassNotFoundErrorOcurred = "A Class definition could not be found.";  /** Constant used for 'A Class definition could not be found.' log message. */

	public static final String strCreatingAHTTPGetObject = "Creating/Updating a HTTP Get object"; /** Constant used for 'Creating/Updating a HTTP Get object' log message. */

	public static final String strCreatingAURIObject = "Creating/Updating a URI object"; /** Constant used for 'Creating/Updating a URI object' log message. */

	public static final String strCreatingAHostObject = "Creating/Updating a Host object"; /** Constant used for 'Creating/Updating a Host object' log message. */

	public static final String strAddingAuthorizationHeader = "Adding the Authorization Header to the request sent to LQE"; /** Constant used for 'Adding the Authorization Header to the request sent to LQE' log message. */

	public static final String strURISyntaxError = "The URI for the request for LQE is erroneous."; /** Constant used for 'The URI for the request for LQE is erroneous.' log message. */

	public static final String strHeadersInRequest = "The list of headers associated with the request are as follows."; /** Constant used for 'The list of headers associated with the request are as follows.' log message. */

	/**
	 * The header name and header value prefixes match each other: each ends in ":- " plus a space.
	 * For example, strHeaderName + "Accept" reads "Header Name :- Accept".
	 */
	public static final String strHeaderName = "Header Name :- "; /** Constant used for 'Header Name :- ' string. */

	public static final String strHeaderValue = "Header Value :- "; /** Constant used for 'Header Value :- ' string. */

	public static final String strAddingAcceptHeader = "Adding Accept Header to the request for LQE"; /** Constant used for 'Adding Accept Header to the request for LQE' log message. */

	/**
	 * The text fixes the unit as milliseconds, so the appended figure must be a millisecond count.
	 * For example, 1500 means one and a half seconds; a value in seconds would be misreported.
	 */
	public static final String strTimeTakenInExecution = "The time taken by LQE to return the results in (ms) is :- "; /** Constant used for 'The time taken by LQE to return the results in (ms) is :- ' log message. */

	public static final String strClientCouldNotExecute = "The HTTP client has failed because of a protocol error.";  /** Constant used for 'The HTTP client has failed because of a protocol error.' log message. */

	public static final String strResponseCouldNotBeParsed = "The LQE response has failed while parsing.";  /** Constant used for 'The LQE response has failed while parsing.' log message. */
	
	public static final String strCreatingUtilitiesObject = "Creating/Updating a Utilities object"; /** Constant used for 'Creating/Updating a Utilities object' log message. */

	public static final String strReadingConfiguration = "Reading the parameters coming with the request"; /** Constant used for 'Reading the parameters coming with the request' log message. */

	public static final String strServletRequestObject = "Obtaining the servlet request object from the REST service"; /** Constant used for 'Obtaining the servlet request object from the REST service' log message. */

	/**
	 * A constant ending in ":- " ends with a space, so the value can be appended directly:
	 * strCurrentLoggedInUserName + "user1" gives "The current logged-in user is :- user1". A
	 * constant ending in "as follows." ends with a full stop and no space.
	 */
	public static final String strCurrentLoggedInUserName = "The current logged-in user is :- "; /** Constant used for 'The current logged-in user is :- ' log message. */

	public static final String strSettingContextPath = "Setting the context path of the application"; /** Constant used for 'Setting the context path of the application' log message. */

	public static final String strCreatingChartImage = "Requesting for the creation of an image for the chart to be drawn using the queried data"; /** Constant used for 'Requesting for the creation of an image for the chart to be drawn using the queried data' log message. */

	public static final String strAbsoluteReportDataPath = "The absolute path to the report data directory is as follows."; /** Constant used for 'The absolute path to the report data directory is as follows.' log message. */

	public static final String strPuttingDataInOtherFormats = "Requesting the data returned by LQE to be available in different formats"; /** Constant used for 'Requesting the data returned by LQE to be available in different formats' log message. */

	public static final String strAbsolutePathToChartImage = "The absolute path to the image created for the chart of this report is as follows."; /** Constant used for 'The absolute path to the image created for the chart of this report is as follows.' log message. */

	public static final String strRequestIsInvalid = "The request is invalid."; /** Constant used for 'The request is invalid.' log message. */

	public static final String strUtilitiesObjectIsNull = "The Utilities object is null."; /** Constant used for 'The Utilities object is null.' log message. */

	public static final String strSettingLocale = "Setting the locale for the processing of this request"; /** Constant used for 'Setting the locale for the processing of this request' log message. */

	public static final String strDeterminingOptimalQueryDuration = "Determining the optimal where clause for the duration"; /** Constant used for 'Determining the optimal where clause for the duration' log message. */

	public static final String strUserNameIsNotNull = "User name is not null."; /** Constant used for 'User name is not null.' log message. */

	public static final String strPrefixForFileNames = "The prefix for the exported data filenames is as follows."; /** Constant used for 'The prefix for the exported data filenames is as follows.' log message. */

	public static final String strSavingExportedDataAsXML = "Trying to save the exported data in a XML"; /** Constant used for 'Trying to save the exported data in a XML' log message. */

	public static final String strSavingExportedDataAsJSON = "Trying to save the exported data in a JSON"; /** Constant used for 'Trying to save the exported data in a JSON' log message. */

	public static final String strSavingExportedDataAsCSVTSV = "Trying to save the exported data in a CSV/TSV";  /** Constant used for 'Trying to save the exported data in a CSV/TSV' log message. */

	public static final String strPrefixForChartImageFileName = "The prefix for the chart image filename is as follows."; /** Constant used for 'The prefix for the chart image filename is as follows.' log message. */
	
	public static final String strSavingChartImageAsPDF = "Trying to save the chart image as a PDF"; /** Constant used for 'Trying to save the chart image as a PDF' log message. */
	
	public static final String strAbsolutePathToPDFConfigurationFile = "The absolute path to the PDF configuration file is as follows."; /** Constant used for 'The absolute path to the PDF configuration file is as follows.' log message. */
	
	public static final String strAbsolutePathToARTConfigurationFile = "The absolute path to the ART configuration file is as follows."; /** Constant used for 'The absolute path to the ART configuration file is as follows.' log message. */

	/**
	 * The password file paths come in pairs for two secrets, the database and the mail server.
	 * Each secret has a key file and a cipher file, and the messages are kept in that order.
	 */
	public static final String strAbsolutePathToDatabasePasswordIVFile = "The absolute path to the Database password key file is as follows."; /** Constant used for 'The absolute path to the Database password key file is as follows.' log message. */

	public static final String strAbsolutePathToDatabasePasswordCipherFile = "The absolute path to the Database password cipher file is as follows."; /** Constant used for 'The absolute path to the Database password cipher file is as follows.' log message. */

	public static final String strAbsolutePathToMailPasswordIVFile = "The absolute path to the Mail password key file is as follows."; /** Constant used for 'The absolute path to the Mail password key file is as follows.' log message. */

	public static final String strAbsolutePathToMailPasswordCipherFile = "The absolute path to the Mail password cipher file is as follows."; /** Constant used for 'The absolute path to the Mail password cipher file is as follows.' log message. */

	public static final String strUpdatingConfigurationOptions = "Trying to update the configuration options"; /** Constant used for 'Trying to update the configuration options' log message. */
	
	public static final String strAbsolutePathToPDFFile = "The absolute path to the generated PDF file is as follows."; /** Constant used for 'The absolute path to the generated PDF file is as follows.' log message. */

	public static final String strConvertingConfigurationToPDFFile = "Trying to convert the configurations into a PDF file"; /** Constant used for 'Trying to convert the configurations into a PDF file' log message. */
	
	public static final String strConstructingADOMDocument = "Constructing a DOM document"; /** Constant used for 'Constructing a DOM document' log message. */

	public static final String strSettingTheTitle = "The title of the PDF is :- "; /** Constant used for 'The title of the PDF is :- ' log message. */

	public static final String strReplacingSlashes = "Replacing all the '' characters with a '/'"; /** Constant used for 'Replacing all the '' characters with a '/'' log message. */

	public static final String strSettingAbsolutePathToImageFile = "The absolute path to the image file is :- "; /** Constant used for 'The absolute path to the image file is :- ' log message. */

	/**
	 * An XML outputter writes a document as text, so it is only needed once the document is
	 * complete.
	 */
	public static final String strConstructingAXMLOutputter = "Constructing a XML Outputter"; /** Constant used for 'Constructing a XML Outputter' log message. */

	/**
	 * The buffered output stream is set up before the FOP object, because a FOP instance is
	 * created with the output stream it will write the PDF into.
	 */
	public static final String strSettingUpABufferedStreamForPDFFile = "Setting up a buffered stream for the PDF file"; /** Constant used for 'Setting up a buffered stream for the PDF file' log message. */

	public static final String strConstructingAFOPObject = "Constructing a FOP object suitable for PDF generation"; /** Constant used for 'Constructing a FOP object suitable for PDF generation' log message. */

	public static final String strTransformingConfigurationToPDFFile = "Transforming the configurations to the PDF file"; /** Constant used for 'Transforming the configurations to the PDF file' log message. */

	/**
	 * The appended value is a page count, a whole number not below zero.
	 */
	public static final String strTotalNoOfPagesGenerated = "The total no. of pages generated is :- "; /** Constant used for 'The total no. of pages generated is :- ' log message. */

	/**
	 * These four messages follow the standard parsing order. A DocumentBuilderFactory creates the
	 * DocumentBuilder; the XML string is wrapped as an InputSource; then the builder parses it
	 * into a document. The builder cannot exist before its factory.
	 */
	public static final String strCreatingDocumentBuilderFactory = "Creating/Updating a DocumentBuilderFactory object"; /** Constant used for 'Creating/Updating a DocumentBuilderFactory object' log message. */
	
	public static final String strCreatingDocumentBuilder = "Creating/Updating a DocumentBuilder object from the Factory"; /** Constant used for 'Creating/Updating a DocumentBuilder object from the Factory' log message. */

	/**
	 * DocumentBuilder.parse takes an InputSource, which is why the XML string is wrapped in one
	 * before the document is built.
	 */
	public static final String strCreatingInputSourceFromXMLString = "Creating/Updating an InputSource object from the given XML string"; /** Constant used for 'Creating/Updating an InputSource object from the given XML string' log message. */

	public static final String strBuildingAXMLDocument = "Building an XML document from the given XML string"; /** Constant used for 'Building an XML document from the given XML string' log message. */

	public static final String strObtainingPOSTParameters = "Obtaining the map of the the POST parameters and their values"; /** Constant used for 'Obtaining the map of the the POST parameters and their values' log message. */

	public static final String strInitializingTheListOfServers = "Initiliazing the list of license servers"; /** Constant used for 'Initiliazing the list of license servers' log message. */

	public static final String strInitializingTheListOfProducts = "Initiliazing the list of products"; /** Constant used for 'Initiliazing the list of products' log message. */

	public static final String strInitializingTheMapOfServersNames = "Initiliazing the map of user-defined names of the license servers"; /** Constant used for 'Initiliazing the map of user-defined names of the license servers' log message. */

	public static final String strInitializingTheListOfLicenseTypes = "Initiliazing the list of license types"; /** Constant used for 'Initiliazing the list of license types' log message. */

	public static final String strInitializingTheListOfGroupUUIDs = "Initiliazing the list of Chargeback Group UUIDs"; /** Constant used for 'Initiliazing the list of Chargeback Group UUIDs' log message. */

	public static final String strClearingOtherParameters = "Clearing other parameters"; /** Constant used for 'Clearing other parameters' log message. */

	/**
	 * The appended value is the number of request parameters; zero means the request carried none.
	 */
	public static final String strNoOfParameters = "The no. of parameters in the request are :- "; /** Constant used for 'The no. of parameters in the request are :- ' log message. */

	/**
	 * The start and end dates appear in two forms: converted into the client locale, and converted
	 * into GMT. Log both forms of a date together, so that a mismatch between them can be seen in
	 * the same place.
	 */
	public static final String strStartDateInClientLocale = "The start date converted into client locale is :- "; /** Constant used for 'The start date converted into client locale is :- ' log message. */

	public static final String strEndDateInClientLocale = "The end date converted into client locale is :- "; /** Constant used for 'The end date converted into client locale is :- ' log message. */

	public static final String strStartDateInGMT = "The start date converted into GMT is :- "; /** Constant used for 'The start date converted into GMT is :- ' log message. */

	public static final String strEndDateInGMT = "The end date converted into GMT is :- "; /** Constant used for 'The end date converted into GMT is :- ' log message. */
	
	/**
	 * These messages follow the Reports directory tree from the top down: Reports, then its Data,
	 * SavedReportData, Queries and Schedules directories, then a per-user directory inside each. A
	 * parent directory has to exist before a child can be created in it with a single-level
	 * create.
	 */
	public static final String strCreatingReportsDirectory = "Creating/Updating the Reports directory"; /** Constant used for 'Creating/Updating the Reports directory' log message. */
	
	public static final String strCreatingReportDataDirectory = "Creating/Updating the Data directory inside the Reports directory"; /** Constant used for 'Creating/Updating the Data directory inside the Reports directory' log message. */
	
	public static final String strCreatingSavedReportDataDirectory = "Creating/Updating the SavedReportData directory inside the Reports directory"; /** Constant used for 'Creating/Updating the SavedReportData directory inside the Reports directory' log message. */
	
	public static final String strCreatingReportQueriesDirectory = "Creating/Updating the Queries directory inside the Reports directory"; /** Constant used for 'Creating/Updating the Queries directory inside the Reports directory' log message. */
	
	public static final String strCreatingReportSchedulesDirectory = "Creating/Updating the Schedules directory inside the Reports directory"; /** Constant used for 'Creating/Updating the Schedules directory inside the Reports directory' log message. */
	
	public static final String strCreatingUserReportDataDirectory = "Creating/Updating the User's directory inside the Data directory inside the Reports directory"; /** Constant used for 'Creating/Updating the User's directory inside the Data directory inside the Reports directory' log message. */
	
	public static final String strCreatingUserSavedReportDataDirectory = "Creating/Updating the User's directory inside the SavedReportData directory inside the Reports directory"; /** Constant used for 'Creating/Updating the User's directory inside the SavedReportData directory inside the Reports directory' log message. */
	
	public static final String strCreatingUserReportQueriesDirectory = "Creating/Updating the User's directory inside the Queries directory inside the Reports directory"; /** Constant used for 'Creating/Updating the User's directory inside the Queries directory inside the Reports directory' log message. */
	
	public static final String strCreatingUserSchedulesDirectory = "Creating/Updating the User's directory inside the Schedules directory inside the Reports directory"; /** Constant used for 'Creating/Updating the User's directory inside the Schedules directory inside the Reports directory' log message. */
	
	/**
	 * These messages report canonical paths, which in Java are absolute paths with "." and ".."
	 * resolved. The value appended should come from a canonical path, not a relative one, so
	 * entries can be compared directly.
	 */
	public static final String strCanonicalPathToReportDataFile = "The canonical path to the data/parameters file for the current report/report definition is :- "; /** Constant used for 'The canonical path to the data/parameters file for the current report/report definition is :- ' log message. */
	
	public static final String strCanonicalPathToSavedReportDataFile = "The canonical path to the saved report data file for the current report is :- "; /** Constant used for 'The canonical path to the saved report data file for the current report is :- ' log message. */
	
	public static final String strCanonicalPathToReportQueryFile = "The canonical path to the query file for the current report is :- "; /** Constant used for 'The canonical path to the query file for the current report is :- ' log message. */

	public static final String strCanonicalPathToExportedDataFile = "The canonical path to the exported data files for the current report is :- "; /** Constant used for 'The canonical path to the exported data files for the current report is :- ' log message. */
	
	/**
	 * Like the other canonical-path messages, this one ends in ":- " with a trailing space, so the
	 * path follows directly.
	 */
	public static final String strCanonicalPathToConfigurationFile = "The canonical path to the configuration file for the current report definition is :- "; /** Constant used for 'The canonical path to the configuration file for the current report definition is :- ' log message. */

	public static final String strWritingDataToTheFile = "Writing data to the file"; /** Constant used for 'Writing data to the file' log message. */
	
	public static final String strReportIsOfSomePeak = "The report in use is for either an hourly or daily Peak Denial or Peak Usage data."; /** Constant used for 'The report in use is for either an hourly or daily Peak Denial or Peak Usage data.' log message. */
	
	public static final String strReportIsUserBasedHourly = "The report in use is for houly User Based data."; /** Constant used for 'The report in use is for houly User Based data.' log message. */
	
	public static final String strReportIsUserBasedDaily = "The report in use is for daily User Based data."; /** Constant used for 'The report in use is for daily User Based data.' log message. */
	
	public static final String strReportIsTokenDistribution = "The report in use is for Token Distribution data."; /** Constant used for 'The report in use is for Token Distribution data.' log message. */

	public static final String strReportIsAvailableLicenses = "The report in use is for Available Licenses data."; /** Constant used for 'The report in use is for Available Licenses data.' log message. */
	
	public static final String strReportIsExpiration = "The report in use is for Expiration data."; /** Constant used for 'The report in use is for Expiration data.' log message. */

	public static final String strCreatingResultsNodeInTheDOM = "Creating/Updating Results node in the DOM"; /** Constant used for 'Creating/Updating Results node in the DOM' log message. */

	public static final String strCreatingResultNodeInTheDOM = "Creating/Updating Result node in the DOM"; /** Constant used for 'Creating/Updating Result node in the DOM' log message. */
	
	public static final String strCreatingDOMDocument = "Creating/Updating a DOM document"; /** Constant used for 'Creating/Updating a DOM document' log message. */

	public static final String strCreatingRootElement = "Creating/Updating root element"; /** Constant used for 'Creating/Updating root element' log message. */

	public static final String strCreatingNameElement = "Creating/Updating Name element :- "; /** Constant used for 'Creating/Updating Name element :- ' log message. */

	public static final String strCreatingDescriptionElement = "Creating/Updating Description element :- "; /** Constant used for 'Creating/Updating Description element :- ' log message. */
	
	public static final String strCreatingServersElement = "Creating/Updating Servers element"; /** Constant used for 'Creating/Updating Servers element' log message. */

	public static final String strCreatingServersNameElement = "Creating/Updating Servers Name element"; /** Constant used for 'Creating/Updating Servers Name element' log message. */

	public static final String strCreatingAddressElement = "Creating/Updating Address element :- "; /** Constant used for 'Creating/Updating Address element :- ' log message. */
	
	public static final String strCreatingProductsElement = "Creating/Updating Products element"; /** Constant used for 'Creating/Updating Products element' log message. */
	
	public static final String strCreatingProductsNameElement = "Creating/Updating Products Name element :- "; /** Constant used for 'Creating/Updating Products Name element :- ' log message. */

	public static final String strCreatingLicenseTypeElement = "Creating/Updating License Type element"; /** Constant used for 'Creating/Updating License Type element' log message. */

	public static final String strCreatingLicenseTypeNameElement = "Creating/Updating License Type Name element"; /** Constant used for 'Creating/Updating License Type Name element' log message. */

	public static final String strCreatingMetricElement = "Creating/Updating Metric element :- "; /** Constant used for 'Creating/Updating Metric element :- ' log message. */

	public static final String strCreatingFrequencyElement = "Creating/Updating Frequency element :- "; /** Constant used for 'Creating/Updating Frequency element :- ' log message. */

	public static final String strCreatingStartDateElement = "Creating/Updating Start Date element :- "; /** Constant used for 'Creating/Updating Start Date element :- ' log message. */

    public static final String strCreatingStartDateSpanElement = "Creating/Updating Start Date Span element :- ";  /** Constant used for 'Creating/Updating Start Date Span element :- ' log message. */
    
    public static final String strCreatingStartDateHopsElement = "Creating/Updating Start Date Hops element :- "; /** Constant used for 'Creating/Updating Start Date Hops element :- ' log message. */

    public static final String strCreatingEndDateElement = "Creating/Updating End Date element :- ";  /** Constant used for 'Creating/Updating End Date element :- ' log message. */
    
    public static final String strCreatingEndDateSpanElement = "Creating/Updating End Date Span element :- ";  /** Constant used for 'Creating/Updating End Date Span element :- ' log message. */

    public static final String strCreatingEndDateHopsElement = "Creating/Updating End Date Hops element :- ";  /** Constant used for 'Creating/Updating End Date Hops element :- ' log message. */

    public static final String strCreatingChartTypeElement = "Creating/Updating Chart Type element :- ";  /** Constant used for 'Creating/Updating Chart Type element :- ' log message. */

    public static final String strCreatingChartHeightElement = "Creating/Updating Chart Height element :- ";  /** Constant used for 'Creating/Updating Chart Height element :- ' log message. */

    public static final String strCreatingChartWidthElement = "Creating/Updating Chart Width element :- ";  /** Constant used for 'Creating/Updating Chart Width element :- ' log message. */

    public static final String strCreatingColorCodeElement = "Creating/Updating Color Code element :-";  /** Constant used for 'Creating/Updating Color Code element :-' log message. */

    public static final String strCreatingLocaleCodeElement = "Creating/Updating Locale Code element :-";  /** Constant used for 'Creating/Updating Locale Code element :-' log message. */

    public static final String strCreatingOffsetElement = "Creating/Updating Offset element :-";  /** Constant used for 'Creating/Updating Offset element :-' log message. */
    
    public static final String strCreatingScheduleElement = "Creating/Updating Schedule element";  /** Constant used for 'Creating/Updating Schedule element' log message. */
    
    public static final String strCreatingDataDurationElement = "Creating/Updating Data Duration element";  /** Constant used for 'Creating/Updating Data Duration element' log message. */
    
    public static final String strCreatingLifetimeElement = "Creating/Updating Lifetime element";  /** Constant used for 'Creating/Updating Lifetime element' log message. */
    
    public static final String strCreatingScheduleFrequencyElement = "Creating/Updating Schedule Frequency element";  /** Constant used for 'Creating/Updating Schedule Frequency element' log message. */
    
    public static final String strCreatingScheduleFrequencyTypeElement = "Creating/Updating Schedule Frequency Type element";  /** Constant used for 'Creating/Updating Schedule Frequency Type element' log message. */
    
    public static final String strCreatingScheduleFrequencyCatElement = "Creating/Updating Schedule Frequency Category element";  /** Constant used for 'Creating/Updating Schedule Frequency Category element' log message. */
    
    public static final String strCreatingScheduleFrequencyOptElement = "Creating/Updating Schedule Frequency Option element";  /** Constant used for 'Creating/Updating Schedule Frequency Option element' log message. */
    
    public static final String strCreatingLifetimeStartDateElement = "Creating/Updating Lifetime Start Date element";  /** Constant used for 'Creating/Updating Lifetime Start Date element' log message. */
    
    public static final String strCreatingLifetimeEndDateElement = "Creating/Updating Lifetime End Date element";  /** Constant used for 'Creating/Updating Lifetime End Date element' log message. */
    
    public static final String strCreatingDataDurationStartDateElement = "Creating/Updating Data Duration Start Date element";  /** Constant used for 'Creating/Updating Data Duration Start Date element' log message. */
    
    public static final String strCreatingDataDurationEndDateElement = "Creating/Updating Data Duration End Date element";  /** Constant used for 'Creating/Updating Data Duration End Date element' log message. */
    
    public static final String strCreatingDataDurationTypeElement = "Creating/Updating Data Duration Type element";  /** Constant used for 'Creating/Updating Data Duration Type element' log message. */
    
    public static final String strCreatingDataDurationOptionElement = "Creating/Updating Data Duration Option element";  /** Constant used for 'Creating/Updating Data Duration Option element' log message. */
    
    public static final String strXMLInDOMIsEmpty = "The XML in the DOM is empty."; /** Constant used for 'The XML in the DOM is empty.' log message. */

    public static final String strCorrectedEndDate = "The end date till the end of that day is :- ."; /** Constant used for 'The end date till the end of that day is :- .' log message. */
    
	public static final String strScheduleLifetimeStartDate = "The lifetime start date of the schedule is :- "; /** Constant used for 'The lifetime start date of the schedule is :- ' log message. */
    
	public static final String strScheduleLifetimeEndDate = "The lifetime end date of the schedule is :- "; /** Constant used for 'The lifetime end date of the schedule is :- ' log message. */
    
	public static final String strScheduleFrequencyType = "The frequency type of the schedule is :- ";  /** Constant used for 'The frequency type of the schedule is :- ' log message. */
	
	public static final String strScheduleFrequencyCategory = "The frequency category of the schedule is :- "; /** Constant used for 'The frequency category of the schedule is :- ' log message. */
	
	public static final String strScheduleFrequencyHops = "The frequency hops of the schedule is :- "; /** Constant used for 'The frequency hops of the schedule is :- ' log message. */
	
	public static final String strCurrentTimeToNearestHour = "The current time rounded to the nearest hour is :- "; /** Constant used for 'The current time rounded to the nearest hour is :- ' log message. */

	/**
	 * These counts describe one LQE response: total records, distinct license servers and distinct
	 * products. The distinct counts can never exceed the record count.
	 */
	public static final String strNoOfRecordsInLQEResponse = "The number of records in the LQE response is :- "; /** Constant used for 'The number of records in the LQE response is :- ' log message. */

	public static final String strNoOfDistinctServersInLQEResponse = "The number of distinct license servers in the LQE response is :- "; /** Constant used for 'The number of distinct license servers in the LQE response is :- ' log message. */

	public static final String strNoOfDistinctProductsInLQEResponse = "The number of distinct products in the LQE response is :- "; /** Constant used for 'The number of distinct products in the LQE response is :- ' log message. */
	
	public static final String strNoOfRecordsProcessed = "The number of records processed or to be processed is :- "; /** Constant used for 'The number of records processed or to be processed is :- ' log message. */

	public static final String strNameOfReportDefinition = "The name of the report definition is :- "; /** Constant used for 'The name of the report definition is :- ' log message. */
	
	public static final String strNameOfFilesForExport = "The name of the file containing exported data for the current report is :- "; /** Constant used for 'The name of the file containing exported data for the current report is :- ' log message. */

	public static final String strNameOfFilesForExportOfSavedReport = "The name of the file containing exported data for the saved report is :- "; /** Constant used for 'The name of the file containing exported data for the saved report is :- ' log message. */

	public static final String strOriginalMetricOfReportDefinition = "The original metric of the report definition is :- "; /** Constant used for 'The original metric of the report definition is :- ' log message. */
	
	public static final String strNewMetricOfReportDefinition = "The new metric of the report definition is :- "; /** Constant used for 'The new metric of the report definition is :- ' log message. */
	
	public static final String strOriginalStatusOfScheduleDefinition = "The original status of the schedule definition for this report definition is :- "; /** Constant used for 'The original status of the schedule definition for this report definition is :- ' log message. */
	
	public static final String strLatestStatusOfScheduleDefinition = "The latest status of the schedule definition for this report definition is :- "; /** Constant used for 'The latest status of the schedule definition for this report definition is :- ' log message. */
	
	/**
	 * The query file is cleared before it is written again, and its revised canonical path is
	 * logged next. The clear message comes before the write.
	 */
	public static final String strClearedPreviousContentOfQueryFile = "The previous contents of the query file have been cleared."; /** Constant used for 'The previous contents of the query file have been cleared.' log message. */

	public static final String strRevisedQueryFileCanonicalPath = "The revised canonical path of the query file is :- "; /** Constant used for 'The revised canonical path of the query file is :- ' log message. */

	/**
	 * Writing the DOM to a physical file is the step after the document is built. An empty
	 * document is reported separately through strXMLInDOMIsEmpty.
	 */
	public static final String strDOMToPhysicalXMLFile = "Writing the DOM Document into a physical XML file"; /** Constant used for 'Writing the DOM Document into a physical XML file' log message. */

	public static final String strAbsolutePathToPreviousQueryFile = "The absolute path to the previous query file which has been deleted is :- "; /** Constant used for 'The absolute path to the previous query file which has been deleted is :- ' log message. */
	
	public static final String strFileDeletionStatus = "The File Deletion Status is :- ";  /** Constant used for 'The File Deletion Status is :- ' log message. */
	
	public static final String strTimeForReportDataCreation = "The time of creation of the report data is :- "; /** Constant used for 'The time of creation of the report data is :- ' log message. */
	
	public static final String strTimeForSavingReportData = "The time at which the data for this report gets saved is :- "; /** Constant used for 'The time at which the data for this report gets saved is :- ' log message. */

	public static final String strMetricForReport = "The metric for this report is :- "; /** Constant used for 'The metric for this report is :- ' log message. */
	
	public static final String strReportDataFileDoesNotExist = "The data files for this report do not exist."; /** Constant used for 'The data files for this report do not exist.' log message. */
	
	public static final String strNameOfTheFileToBeSent = "The name of the file to be sent back to the client is :- "; /** Constant used for 'The name of the file to be sent back to the client is :- ' log message. */
	
	public static final String strReadingFileContentOneLineAtATime = "Reading the content of the file one line at a time"; /** Constant used for 'Reading the content of the file one line at a time' log message. */
	
	public static final String strClosingTheStreams = "Closing the streams"; /** Constant used for 'Closing the streams' log message. */
	
	public static final String strFileToBeDeleted = "The file to be deleted is :- ";  /** Constant used for 'The file to be deleted is :- ' log message. */

	public static final String strKeyInJSONObject = "The current key in the JSON object is :- "; /** Constant used for 'The current key in the JSON object is :- ' log message. */
	
	public static final String strLocalizingMetric = "Localizing the name of the metric"; /** Constant used for 'Localizing the name of the metric' log message. */

	public static final String strAlternateTextForImage = "The alternate text for the image file is :- "; /** Constant used for 'The alternate text for the image file is :- ' log message. */

	public static final String strInsufficientServerNames = "A user-defined name for all the license servers cannot be found."; /** Constant used for 'A user-defined name for all the license servers cannot be found.' log message. */

	public static final String strReadyWithTheResponse = "The following response is ready to be sent back to the client :- "; /** Constant used for 'The following response is ready to be sent back to the client :- ' log message. */

	/**
	 * The text ends in a question followed by ":- ", so the appended value is the answer, for
	 * example true or false.
	 */
	public static final String strIsReportDefinitionScheduled = "Is this report definition scheduled? :- ";  /** Constant used for 'Is this report definition scheduled? :- ' log message. */

	public static final String strFileAlreadyExists = "The following file already exists :- ";  /** Constant used for 'The following file already exists :- ' log message. */
	
	/**
	 * The frequency and the next run time below are both stated in milliseconds. An hour is
	 * 3600000 ms and a day is 86400000 ms, so a figure in seconds would be off by a factor of
	 * 1000.
	 */
	public static final String strScheduleFrequencyInMS = "The schedule frequency in milliseconds is :- "; /** Constant used for 'The schedule frequency in milliseconds is :- ' log message. */
	
	public static final String strScheduleNextRunTimeInMS = "The next run time for the schedule in milliseconds is :- "; /** Constant used for 'The next run time for the schedule in milliseconds is :- ' log message. */
	
	public static final String strSchedulesDirectoryMissing = "The Reports -> Schedules directory is missing."; /** Constant used for 'The Reports -> Schedules directory is missing.' log message. */
	
	public static final String strReportDefinitionMetric = "The metric of the report definition is :- "; /** Constant used for 'The metric of the report definition is :- ' log message. */
	
	/**
	 * The text calls for milliseconds, so the appended value is a millisecond count, not a
	 * formatted date.
	 */
	public static final String strReportDefinitionCreationTime = "The time of creation of the report definition in milliseconds is :- "; /** Constant used for 'The time of creation of the report definition in milliseconds is :- ' log message. */
	
	public static final String strReportDefinitionScheduleStatus = "The status of the schedule for the report definition is :- "; /** Constant used for 'The status of the schedule for the report definition is :- ' log message. */
	
	public static final String strReportDefinitionScheduleNotRun = "The schedule for the report definition is not enabled and will not be run."; /** Constant used for 'The schedule for the report definition is not enabled and will not be run.' log message. */
	
	public static final String strReportDefinitionDetails = "The details of the report definition are as follows."; /** Constant used for 'The details of the report definition are as follows.' log message. */
	
	/**
	 * The message gives two causes, a changed lifetime or an expired one. It does not say which
	 * applies, so any detail has to be logged separately.
	 */
	public static final String strNextRunDateIsInvalid = "The next run date of the report definition is invalid. Either the schedule lifetime has changed or it has expired."; /** Constant used for 'The next run date of the report definition is invalid. Either the schedule lifetime has changed or it has expired.' log message. */
	
	public static final String strScheduleNotForThisHour = "The report definition is not scheduled to run at this hour."; /** Constant used for 'The report definition is not scheduled to run at this hour.' log message. */
	
	public static final String strSavedReportDataDirectoryNotCreated = "An attempt to create the SavedReportData directory has failed."; /** Constant used for 'An attempt to create the SavedReportData directory has failed.' log message. */
	
	public static final String strUserSavedReportDataDirectoryNotCreated = "An attempt to create the directory for the following user under the SavedReportData directory has failed."; /** Constant used for 'An attempt to create the directory for the following user under the SavedReportData directory has failed.' log message. */
	
	public static final String strScheduleLastRunDate = "The last run date of the schedule is :- "; /** Constant used for 'The last run date of the schedule is :- ' log message. */

	public static final String strReportDefinitionTimeZoneOffset = "The timezone offset of the report definition is :- "; /** Constant used for 'The timezone offset of the report definition is :- ' log message. */

    /**
     * SavedReportData holds a Scheduled directory with a directory per user inside. Each create
     * message has a matching failure message with the same path wording.
     */
    public static final String strCreatingScheduledSavedReportDirectory = "Creating/Updating the Scheduled directory under the SavedReportData directory inside the Reports directory";  /** Constant used for 'Creating/Updating the Scheduled directory under the SavedReportData directory inside the Reports directory' log message. */
    
    public static final String strCreatingScheduledUserSavedReportDataDirectory = "Creating/Updating the User's directory inside the SavedReportData -> Scheduled directory inside the Reports directory"; /** Constant used for 'Creating/Updating the User's directory inside the SavedReportData -> Scheduled directory inside the Reports directory' log message. */
    
    public static final String strScheduledSavedReportDataDirectoryNotCreated = "An attempt to create the Scheduled directory under the SavedReportData directory has failed."; /** Constant used for 'An attempt to create the Scheduled directory under the SavedReportData directory has failed.' log message. */
    
    public static final String strUserScheduledSavedReportDataDirectoryNotCreated = "An attempt to create the user's directory inside the SavedReportData -> Scheduled directory for the following user has failed."; /** Constant used for 'An attempt to create the user's directory inside the SavedReportData -> Scheduled directory for the following user has failed.' log message. */

    public static final String strMarkingReportDefinitionAsExpired = "Attempting to mark the current report definition as expired"; /** Constant used for 'Attempting to mark the current report definition as expired' log message. */
    
    public static final String strScheduleHasExpired = "The schedule definition for the current report definition has expired."; /** Constant used for 'The schedule definition for the current report definition has expired.' log message. */

    public static final String strNextRunTimeForSchedule = "The next run time for the current scheduled report definition is :- ";  /** Constant used for 'The next run time for the current scheduled report definition is :- ' log message. */
    
    /**
     * As written, the message describes an inclusive range in bracket notation. A run time equal
     * to the lifetime start or end date is inside the range; only times before the start or after
     * the end are outside it.
     */
    public static final String strNextRunTimeOutOfRange = "The next run time for the schedule of the current report definition is out of the range [Lifetime Start Date, Lifetime End Date].";  /** Constant used for 'The next run time for the schedule of the current report definition is out of the range [Lifetime Start Date, Lifetime End Date].' log message. */

	public static final String strNameOfSavedReport = "The name of the saved report is :- "; /** Constant used for 'The name of the saved report is :- ' log message. */

    /**
     * The Manual directory under SavedReportData follows the same pattern as Scheduled: the
     * directory itself, then a per-user directory, with a failure message for each level.
     */
    public static final String strManualSavedReportDataDirectoryNotCreated = "An attempt to create the Manual directory under the SavedReportData directory has failed."; /** Constant used for 'An attempt to create the Manual directory under the SavedReportData directory has failed.' log message. */
    
    public static final String strCreatingManualSavedReportDirectory = "Creating/Updating the Manual directory under the SavedReportData directory inside the Reports directory"; /** Constant used for 'Creating/Updating the Manual directory under the SavedReportData directory inside the Reports directory' log message. */
    
    public static final String strCreatingManualUserSavedReportDataDirectory = "Creating/Updating the User's directory inside the SavedReportData -> Manual directory inside the Reports directory"; /** Constant used for 'Creating/Updating the User's directory inside the SavedReportData -> Manual directory inside the Reports directory' log message. */
    
    public static final String strUserManualSavedReportDataDirectoryNotCreated = "An attempt to create the user's directory inside the SavedReportData -> Manual directory for the following user has failed."; /** Constant used for 'An attempt to create the user's directory inside the SavedReportData -> Manual directory for the following user has failed.' log message. */

	public static final String strPathToExistingScheduleFile = "The absolute path to the existing scheduled report definition file is :- "; /** Constant used for 'The absolute path to the existing scheduled report definition file is :- ' log message. */
	
	public static final String strPathToChangedScheduleFile = "The absolute path to the changed scheduled report definition file is :- "; /** Constant used for 'The absolute path to the changed scheduled report definition file is :- ' log message. */

    /*
    *=====================================================
    *
    *  Constants for Messages and Errors
    *
    *-----------------------------------------------------
    */
    
    public static final String strAvailableLicensesNoDataFound = "CRALUR0005I :- No license information is available for the selected products."; /** Constant used for 'CRALUR0005I :- No license information is available for the selected products.' message. */
    
    /**
     * The code before ":- " identifies a client message apart from its wording. Codes in this
     * block are not in numeric order, so check the whole block before picking a number for a new
     * message. Never give an existing code to different text.
     */
    public static final String strUserBasedNoDataFound = "CRALUR0006I :- No license usage information is available for the selected parameters."; /** Constant used for 'CRALUR0006I :- No license usage information is available for the selected parameters.' message. */
    
    public static final String strPeakDenialNoDataFound = "CRALUR0007I :- No license denials are available for the selected parameters."; /** Constant used for 'CRALUR0007I :- No license denials are available for the selected parameters.' message. */
    
    public static final String strTokenDistributionNoDataFound = "CRALUR0008I :- No token usage information is available for the selected parameters."; /** Constant used for 'CRALUR0008I :- No token usage information is available for the selected parameters.' message. */
    
    public static final String strLicenseServersNotFound = "CRALUR0001I :- No license server data is available in the database."; /** Constant used for 'CRALUR0001I :- No license server data is available in the database.' message. */

	public static final String strProductsNotFound = "CRALUR0004I :- No products are available for the selected license server(s)."; /** Constant used for 'CRALUR0004I :- No products are available for the selected license server(s).' message. */

	public static final String strDatabaseUnreachable = "CRALUR0002E :- The database is unavailable.";	/** Constant used for 'CRALUR0002E :- The database is unavailable.' message. */

	public static final String strDatabaseInternalErrorOcurred = "CRALUR0003F :- The database has encountered an internal error."; /** Constant used for 'CRALUR0003F :- The database has encountered an internal error.' message. */

	/**
	 * This block repeats the client-message form: a code, then " :- ", then the sentence shown to
	 * the user. A new client message should keep that layout so it looks like its neighbours. Log
	 * lines in the same block have no code.
	 */
	public static final String strReportNotSaved = "CRALUR0014E :- The report could not be saved."; /** Constant used for 'CRALUR0014E :- The report could not be saved.' message. */

	public static final String strExportedDataNotCreated = "CRALUR0010E :- A file containing exported data could not be created."; /** Constant used for 'CRALUR0010E :- A file containing exported data could not be created.' message. */

	public static final String strReportDefinitionNotSaved = "CRALUR0013E :- The report definition could not be saved."; /** Constant used for 'CRALUR0013E :- The report definition could not be saved.' message. */
	
	/**
	 * The client text tells the user to refresh, because after a partial delete some files may be
	 * gone and others left in place.
	 */
	public static final String strOneOrMoreFilesNotDeleted =  "CRALUR0012E :- One or more files could not be deleted. Refresh the page to get the latest status."; /** Constant used for 'CRALUR0012E :- One or more files could not be deleted. Refresh the page to get the latest status.' message. */

	public static final String strFileNameForDownload = "The name of the file requested for download is :- "; /** Constant used for 'The name of the file requested for download is :- ' log message. */

	/**
	 * The client text lists the ways to shrink the data shown: fewer products, fewer license
	 * types, a shorter duration or a lower frequency. Keep the text in line with whatever options
	 * the report definition offers.
	 */
	public static final String strTruncatedDataInReports = "CRALUR0017I :- The chart cannot display all the data obtained from this report definition. Reduce the number of products, license types, duration or select a lower frequency."; /** Constant used for 'CRALUR0017I :- The chart cannot display all the data obtained from this report definition. Reduce the number of products, license types, duration or select a lower frequency.' message. */

	public static final String strFrequencyOfReportDefinition = "The frequency of the report definition is :- "; /** Constant used for 'The frequency of the report definition is :- ' log message. */

	public static final String strUserDataDirectoryDoesNotExist = "The Report -> Data directory does not exist for the following user."; /** Constant used for 'The Report -> Data directory does not exist for the following user.' log message. */
	
	public static final String strGlobalCostSettingsNotDefined = "The costs for the products have not been defined yet.";  /** Constant used for 'The costs for the products have not been defined yet.' log message. */
	
	public static final String strCanonicalPathToGlobalCostSettingsFile = "The canonical path to the Global Cost Settings file is :- "; /** Constant used for 'The canonical path to the Global Cost Settings file is :- ' log message. */

	/**
	 * "Internal Server Error" and 500 are the HTTP reason phrase and status code from the HTTP
	 * standard. The value keeps both in the form phrase, space, code in parentheses.
	 */
	public static final String strLQEInternalServerError = "Internal Server Error (500)"; /** Constant used for 'Internal Server Error (500)' log message. */
	
	public static final String strQueriesDirectoryMissing = "The Reports -> Queries directory is missing."; /** Constant used for 'The Reports -> Queries directory is missing.' log message. */
	
	public static final String strNameOfCurrentUserDirectory = "The name of the current user directory is :- "; /** Constant used for 'The name of the current user directory is :- ' log message. */
	
	public static final String strUpgradingReportDefinitions = "All existing report definitions will now be upgraded."; /** Constant used for 'All existing report definitions will now be upgraded.' log message. */
	
	public static final String strAgentHostnameToWorkWith = "The Agent hostname which has triggered upgrade is :- "; /** Constant used for 'The Agent hostname which has triggered upgrade is :- ' log message. */

	public static final String strAgentPortNumberToWorkWith = "The Agent port number which has triggered upgrade is :- "; /** Constant used for 'The Agent port number which has triggered upgrade is :- ' log message. */

	public static final String strReportDefinitionsUpgraded = "All existing report definitions have been upgraded."; /** Constant used for 'All existing report definitions have been upgraded.' log message. */
	
	public static final String strEmailErrorOccurred = "An email error has occurred."; /** Constant used for 'An email error has occurred.' log message. */

	public static final String strCreatingEmailStatus = "Creating/Updating the status for email notifications";  /** Constant used for 'Creating/Updating the status for email notifications' log message. */

	public static final String strCreatingEmailTORecipients = "Creating/Updating a list of TO recipients of the emails"; /** Constant used for 'Creating/Updating a list of TO recipients of the emails' log message. */
	
	public static final String strCreatingEmailCCRecipients = "Creating/Updating a list of CC recipients of the emails"; /** Constant used for 'Creating/Updating a list of CC recipients of the emails' log message. */

	public static final String strCreatingEmailBCCRecipients = "Creating/Updating a list of BCC recipients of the emails";  /** Constant used for 'Creating/Updating a list of BCC recipients of the emails' log message. */

	public static final String strCreatingExportFormatType = "Creating/Updating a export type for the attachement";  /** Constant used for 'Creating/Updating a export type for the attachement' log message. */

	public static final String strCreatingEmailLocale = "Creating/Updating the locale for the emails";  /** Constant used for 'Creating/Updating the locale for the emails' log message. */

	/**
	 * From here to the RECIPIENT_DOES_NOT_EXIST entry the constants come in pairs: an exact error
	 * text, then a Hint constant holding an upper-case token. Keep each text next to its own hint,
	 * and add new ones as a pair in the same order. Each text is fixed, so any change in case,
	 * spacing or punctuation changes what it equals.
	 */
	public static final String strSMTPServerNotFound = "Unknown SMTP host";  /** Constant used for 'Unknown SMTP host' log message. */

	/**
	 * Every hint token is upper case with underscores and no spaces, so it stays usable as a plain
	 * identifier. A new hint should keep that form rather than read like a sentence.
	 */
	public static final String strSMTPServerNotFoundHint = "SERVER_NOT_FOUND";  /** Constant used for 'SERVER_NOT_FOUND' log message. */

	/**
	 * The colon and the lower-case word after it are part of the value. Like the other texts in
	 * this group it is compared as written, so the whole string is significant, not just its first
	 * words.
	 */
	public static final String strSMTPNetworkUnreachable = "Network is unreachable: connect";  /** Constant used for 'Network is unreachable: connect' log message. */

	public static final String strSMTPNetworkUnreachableHint = "NETWORK_UNREACHABLE";  /** Constant used for 'NETWORK_UNREACHABLE' log message. */

	public static final String strSMTPUsernamePasswordNotAccepted = "Username and Password not accepted.";  /** Constant used for 'Username and Password not accepted.' log message. */

	public static final String strSMTPUsernamePasswordNotAcceptedHint = "CREDENTIALS_INVALID";  /** Constant used for 'CREDENTIALS_INVALID' log message. */

	public static final String strSMTPAuthenticationRequired = "Authentication Required";  /** Constant used for 'Authentication Required' log message. */

	public static final String strSMTPAuthenticationRequiredHint = "AUTHENTICATION_REQUIRED";  /** Constant used for 'AUTHENTICATION_REQUIRED' log message. */

	public static final String strLoginViaWebBrowser = "Please log in via your web browser";  /** Constant used for 'Please log in via your web browser' log message. */

	public static final String strLoginViaWebBrowserHint = "LOG_IN_VIA_WEB_BROWSER";  /** Constant used for 'LOG_IN_VIA_WEB_BROWSER' log message. */

	/**
	 * The value is the fully qualified name of the JavaMail SMTP exception class, package and all,
	 * not a readable sentence. Unlike the free text around it, it must keep that exact spelling,
	 * including case and the dots between package parts, or it will not equal the class name it
	 * mirrors.
	 */
	public static final String strRecipientDoesNotExist = "com.sun.mail.smtp.SMTPAddressFailedException";  /** Constant used for 'com.sun.mail.smtp.SMTPAddressFailedException' log message. */

	public static final String strRecipientDoesNotExistHint = "RECIPIENT_DOES_NOT_EXIST";  /** Constant used for 'RECIPIENT_DOES_NOT_EXIST' log message. */

	public static final String strListOfTORecipients = "The list of TO recipients is as follows.";  /** Constant used for 'The list of TO recipients is as follows.' log message. */

	public static final String strListOfCCRecipients = "The list of CC recipients is as follows.";  /** Constant used for 'The list of CC recipients is as follows.' log message. */

	public static final String strListOfBCCRecipients = "The list of BCC recipients is as follows.";  /** Constant used for 'The list of BCC recipients is as follows.' log message. */

	public static final String strLocaleFromClient = "Request Locale from the client is :- "; /** Constant used for 'Request Locale from the client is :- ' log message. */

	public static final String strLocaleAfterComputation = "Request Locale after computation is :- "; /** Constant used for 'Request Locale after computation is :- ' log message. */

	/**
	 * Each SMTP settings label below has a matching Comment constant describing it in the settings
	 * file. Keep each label with its comment. A label is a key, so a file written with an old
	 * label will not match a renamed one.
	 */
	public static final String strSMTPFullyQualifiedDomainName = "FQDN";  /** Constant used for 'FQDN' label in the SMTP settings configuration file. */

	public static final String strSMTPFullyQualifiedDomainNameComment = "Fully qualified domain name of the server";  /** Constant used for 'Fully qualified domain name of the server' comment in the SMTP settings configuration file. */

	public static final String strSMTPCommunicationPort = "Port";  /** Constant used for 'Port' label in the SMTP settings configuration file. */

	public static final String strSMTPCommunicationPortComment = "Port of communication with the server";  /** Constant used for 'Port of communication with the server' comment in the SMTP settings configuration file. */

	public static final String strSMTPAuthenticationUserName = "UserName";  /** Constant used for 'UserName' label in the SMTP settings configuration file. */

	public static final String strSMTPAuthenticationUserNameComment = "UserName for authentication with the server";  /** Constant used for 'UserName for authentication with the server' comment in the SMTP settings configuration file. */

	/**
	 * strPassword carries no SMTP prefix, though its doc comment ties it to the SMTP settings
	 * file. Its description lives in strSMTPAuthenticationPasswordComment below.
	 */
	public static final String strPassword = "Password";  /** Constant used for 'Password' label in the SMTP settings configuration file. */

	public static final String strSMTPAuthenticationPasswordComment = "Password for authentication with the server";  /** Constant used for 'Password for authentication with the server' comment in the SMTP settings configuration file. */

	public static final String strSMTPTLSRequirement = "IsTLSRequired";  /** Constant used for 'IsTLSRequired' label in the SMTP settings configuration file. */

	public static final String strSMTPTLSRequirementComment = "Requirement for TLS scheme";  /** Constant used for 'Requirement for TLS scheme' comment in the SMTP settings configuration file. */

	public static final String strSMTPSendersName = "SendersName";  /** Constant used for 'SendersName' label in the SMTP settings configuration file. */

	public static final String strSMTPSendersNameComment = "Name of the sender";  /** Constant used for 'Name of the sender' comment in the SMTP settings configuration file. */

	/**
	 * The label written to the file is "SendersMail", not the constant's name. Trace it through
	 * the value when searching settings files.
	 */
	public static final String strSMTPSendersEmail = "SendersMail";  /** Constant used for 'SendersMail' label in the SMTP settings configuration file. */

	public static final String strSMTPSendersEmailComment = "Email of the sender";  /** Constant used for 'Email of the sender' comment in the SMTP settings configuration file. */

    public static final String strSMTPAttachmentSizeLimit = "AttachmentSizeLimit";  /** Constant used for 'AttachmentSizeLimit' label in the SMTP settings configuration file. */

	public static final String strSMTPAttachmentSizeLimitComment = "Upper limit on the size of the mail attachments";  /** Constant used for 'Upper limit on the size of the mail attachments' comment in the SMTP settings configuration file. */

	public static final String strUnableToRereadSMTPServerSettings = "The latest SMTP Server settings could not be read.";  /** Constant used for 'The latest SMTP Server settings could not be read.' log message. */

	public static final String strUnableToPopulateHTMLStructure = "The HTML based email body could not be populated with data.";  /** Constant used for 'The HTML based email body could not be populated with data.' log message. */

    /**
     * These three values are keys. The value "ReceiverEmail" is what is matched, whatever the
     * spelling of the constant name.
     */
    public static final String strSecretKey = "SecretKey";  /** Constant used for 'SecretKey' key. */

    public static final String strLocale = "Locale";  /** Constant used for 'Locale' key. */

    public static final String strRecieverEmail = "ReceiverEmail";  /** Constant used for 'ReceiverEmail' key. */

	public static final String strEmailSuccessfullySent = "An email was successfully sent with the following subject.";  /** Constant used for 'An email was successfully sent with the following subject.' log message. */

	public static final String strLocaleResolutionError = "An error occurred in determining the locale of the client.";  /** Constant used for 'An error occurred in determining the locale of the client.' log message. */

	public static final String strCreatingUpdatingElement = "Creating/Updating element :- "; /** Constant used for 'Creating/Updating element :- ' log message. */

	/**
	 * The leading space lets this follow an element name that comes after
	 * strCreatingUpdatingElement. For example, strCreatingUpdatingElement + "Name" +
	 * strElementValue + "Report1" gives "Creating/Updating element :- Name with value :- Report1".
	 * Without the space, the name and "with" would run together.
	 */
	public static final String strElementValue = " with value :- "; /** Constant used for ' with value :- ' string. */ 

	public static final String strParameterBeingVerified = "The parameter being verified is :- "; /** Constant used for 'The parameter being verified is :- ' log message. */ 

	public static final String strPropertiesConfigurationErrorOccurred = "A property configuration error occurred."; /** Constant used for 'A property configuration error occurred.' log message. */ 

	/**
	 * Group identifiers come in two spellings. "GroupUUID" and "GroupName" are mixed case, while
	 * "group_key" and "group_name" are the FromDatabase forms. They are not interchangeable; use
	 * the FromDatabase value only where the data comes from the database.
	 */
	public static final String strGroupUUID = "GroupUUID"; /** Constant used for 'GroupUUID' string used in various places. */ 

	public static final String strGroupUUIDFromDatabase = "group_key"; /** Constant used for 'group_key' string used in various places. */ 
	
	public static final String strGroupName = "GroupName"; /** Constant used for 'GroupName' string used in various places. */ 
	
	public static final String strGroupNameFromDatabase = "group_name"; /** Constant used for 'group_name' string used in various places. */ 
	
	public static final String strUserName = "username"; /** Constant used for 'username' string used in various places. */ 

	public static final String strHostName = "hostname"; /** Constant used for 'hostname' string used in various places. */ 

	/**
	 * The FromDatabase values mix lower camel case and snake case, for example "licenseType"
	 * beside "group_name". Each is matched exactly as written, so case and underscores both count.
	 */
	public static final String strProductFromDatabase = "product"; /** Constant used for 'product' string used in various places. */ 

	public static final String strLicenseTypeFromDatabase = "licenseType"; /** Constant used for 'licenseType' string used in various places. */ 

	/**
	 * License hours are spelled three ways here and below: "licenseHours" (this group),
	 * "LicenseHours" (XML element) and "license_hours" (strLicenseHoursFromDB). As strings they
	 * are all unequal, so pick the one that matches the source being read or written.
	 */
	public static final String strTotalLicenseHoursFromDatabase = "totalLicenseHours"; /** Constant used for 'totalLicenseHours' string used in various places. */ 

	public static final String strLicenseHoursFromDatabase = "licenseHours"; /** Constant used for 'licenseHours' string used in various places. */ 
	
	/**
	 * From here the values are XML element names. XML names are case-sensitive, so "Record" and
	 * "record" are different elements. A changed value must still match the element names in
	 * documents that already use the old one.
	 */
	public static final String strName = "Name"; /** Constant used for 'Name' XML element. */ 
	
	public static final String strCreatorLoginId = "CreatorLoginId"; /** Constant used for 'CreatorLoginId' XML element. */ 
	
	public static final String strStatus = "Status"; /** Constant used for 'Status' XML element. */ 
	
	public static final String strRecord = "Record"; /** Constant used for 'Record' XML element. */ 
	
	/**
	 * Cost, LicenseHours and RatePerUnit each have a companion carrying the NumericValue suffix.
	 * Keep each pair together, and give any new element of this kind a matching companion.
	 */
	public static final String strCost = "Cost"; /** Constant used for 'Cost' XML element. */ 
	
	public static final String strCostNumericValue = "CostNumericValue"; /** Constant used for 'CostNumericValue' XML element. */ 
	
	public static final String strProduct = "Product"; /** Constant used for 'Product' XML element. */ 
	
	public static final String strLicenseType = "LicenseType"; /** Constant used for 'LicenseType' XML element. */ 

	public static final String strLicenseHours = "LicenseHours"; /** Constant used for 'LicenseHours' XML element. */ 

	public static final String strLicenseHoursNumericValue = "LicenseHoursNumericValue"; /** Constant used for 'LicenseHoursNumericValue' XML element. */ 

	public static final String strRatePerUnit = "RatePerUnit"; /** Constant used for 'RatePerUnit' XML element. */ 

	public static final String strRatePerUnitNumericValue = "RatePerUnitNumericValue"; /** Constant used for 'RatePerUnitNumericValue' XML element. */ 
	
	public static final String strAbsolutePathToPropertiesFile = "The absolute path to the properties file is as follows."; /** Constant used for 'The absolute path to the properties file is as follows.' log message. */ 
	
	public static final String strProductBeingValidated = "The product being validated is :- "; /** Constant used for 'The product being validated is :- ' log message. */
	
	public static final String strAGroupCouldNotBeSet = "One of the Chargeback Groups could not be put into the list."; /** Constant used for 'One of the Chargeback Groups could not be put into the list.' log message. */

	public static final String strFileDoesNotExist = "The following file does not exist."; /** Constant used for 'The following file does not exist.' log message. */

	public static final String strFileCouldNotBeZipped = "The following file could not be zipped."; /** Constant used for 'The following file could not be zipped.' log message. */

	public static final String strArchiveExceptionOccurred = "An exception occurred while creating an archive."; /** Constant used for 'An exception occurred while creating an archive.' log message. */
	
	public static final String strFileArchived = "The following file has been successfully archived."; /** Constant used for 'The following file has been successfully archived.' log message. */
	
	public static final String strPropertyConfigurationErrorOccurred = "An error occurred while configuring or reading a properties file."; /** Constant used for 'An error occurred while configuring or reading a properties file.' log message. */
	
	/**
	 * These snake_case names key data as written. A new entry in this group should keep lower case
	 * with underscores, since a value differing only in case or separator is a different key.
	 */
	public static final String strLicenseServerName = "license_server_name"; /** Constant used for 'license_server_name' string used in various places. */

	public static final String strLicenseServerHostNamePortNumber = "hostname_portnumber"; /** Constant used for 'hostname_portnumber' string used in various places. */

	public static final String strLicenseServerType = "server_type"; /** Constant used for 'server_type' string used in various places. */

	public static final String strLicenseCount = "license_count"; /** Constant used for 'license_count' string used in various places. */
	
	public static final String strExpiryDate = "expiry_date"; /** Constant used for 'expiry_date' string used in various places. */

	public static final String strTokenCount = "token_count"; /** Constant used for 'token_count' string used in various places. */

	public static final String strRoleName = "role_name"; /** Constant used for 'role_name' string used in various places. */
	
	public static final String strLicenseHoursFromDB = "license_hours"; /** Constant used for 'license_hours' string used in various places. */

	public static final String strProductUsageHoursFromDB = "product_usage_hours"; /** Constant used for 'product_usage_hours' string used in various places. */
	
	public static final String strQuantity = "quantity"; /** Constant used for 'quantity' string used in various places. */
	
	public static final String strIsActive = "isActive"; /** Constant used for 'isActive' string used in various places. */
	
	/**
	 * "Bad Request" is the HTTP reason phrase for status 400. This constant and GET_QUERY_NULL use
	 * upper-case names instead of the str prefix used elsewhere, so search for them by those
	 * names.
	 */
	public static final String BAD_REQUEST = "Bad Request";	/** Constant used for 'Bad Request' Http error string */
	
	public static final String GET_QUERY_NULL = "GET query null";	/** Constant used for 'GET query null' Http error string */

	public static final String strReleasingResources = "Releasing the resources"; /** Constant used for 'Releasing the resources' log message. */ 
	
	/**
	 * These keys differ only in their last word, for example usage against denial. Each is matched
	 * as written, so mixing them up selects the wrong series without any error.
	 */
	public static final String strTimeOfDay = "time_of_day"; /** Constant used for 'time of day' key */

	public static final String strConcurrentPeakUsage = "concurrent_peak_usage"; /** Constant used for 'concurrent peak usage' key */

	public static final String strConcurrentPeakDenial = "concurrent_peak_denial"; /** Constant used for 'concurrent peak denial' key */

	public static final String strTokenDistribution = "token_distribution"; /** Constant used for 'token distribution' key */
	
	public static final String strCreatingATimer = "Creating a timer"; /** Constant used for 'Creating a timer' log message */
	
	public static final String strTimerCreated = "A new timer has been successfully created."; /** Constant used for 'A new timer has been successfully created.' log message */
	
	public static final String strCurrentMinuteOfHour = "The minute in the current hour is :- "; /** Constant used for 'The minute in the current hour is :- ' log message */
	
	/**
	 * The offset logged here feeds the next two messages. For an offset of GMT+05:30, the minutes
	 * in the last hour of the offset are 30.
	 */
	public static final String strServerTimezoneOffset = "The server timezone GMT offset is :- "; /** Constant used for 'The server timezone GMT offset is :- ' log message */
	
	public static final String strMinutesInLastHourOfOffset = "The minutes in the last hour of server timezone offset is :- "; /** Constant used for 'The minutes in the last hour of server timezone offset is :- ' log message */

	/**
	 * The difference here is between the offset minutes from the previous message and the current
	 * minute. For example, 30 offset minutes at minute 10 of the hour differ by 20.
	 */
	public static final String strDifferenceOfMinutes = "The difference in minutes between the minutes ahead of GMT and the current time is :-"; /** Constant used for 'The difference in minutes between the minutes ahead of GMT and the current time is :-' log message */
	
	public static final String strSchedulingReportGeneration = "The report generation Scheduler has been set."; /** Constant used for 'The report generation Scheduler has been set.' log message */

	/**
	 * These dotted names are configuration property keys. Keys in a Java properties file are
	 * case-sensitive, so "Database.URL" and "Database.Url" are different entries. A new key needs
	 * the same "Database." prefix and must be spelled exactly as it appears in the file it is read
	 * from.
	 */
	public static final String strDatabaseURL = "Database.URL"; /** Constant used for 'Database URL' configuration property*/
	
	public static final String strDatabaseUsername = "Database.UserName"; /** Constant used for 'Database Username' configuration property*/
	
	public static final String strSSLConnection = "Database.SSLConnection"; /** Constant used for 'Database SSLConnection' configuration property*/
	
	/**
	 * This text is the description paired with strSSLConnection, and it names the only accepted
	 * values, "true" and "false". Unlike most constants here it has no doc comment of its own.
	 */
	public static final String strSSLConnectionComment = "Indicator for DB2 SSL communication, Acceptable values are true or false";
	
	public static final String strDatabaseBinDirectoryPath = "Database.BinDirectoryPath";  /** Constant used for 'Database.BinDirectoryPath' configuration property*/
	
	public static final String strGivenAlgorithmDoesNotExist = "The given algorithm does not exist."; /** Constant used for 'The given algorithm does not exist.' log message */
	
	public static final String strSchemaCannotBeCreated = "The database schema cannot be created on a remote database server."; /** Constant used for 'The database schema cannot be created on a remote database server.' log message */

	public static final String strAbsolutePathToDBCMDFile = "The absolute path to the db2cmd.exe is as follows."; /** Constant used for 'The absolute path to the db2cmd.exe is as follows.' log message */

	public static final String strAbsolutePathToCreateDatabaseSQLFile = "The absolute path to the Database creation SQL file is as follows."; /** Constant used for 'The absolute path to the Database creation SQL file is as follows.' log message */

	public static final String strAbsolutePathToCreateDatabaseTempFile = "The absolute path to the temporary Database creation SQL file is as follows."; /** Constant used for 'The absolute path to the temporary Database creation SQL file is as follows.' log message */

	public static final String strAbsolutePathToCreateDatabaseBatchFile = "The absolute path to the Create Database batch/SH file is as follows."; /** Constant used for 'The absolute path to the Create Database batch/SH file is as follows.' log message */

	public static final String strProcessForSchemaCreationCreated = "The process for creating the database schema has been successfully created and started."; /** Constant used for 'The process for creating the database schema has been successfully created and started.' log message */

	public static final String strSMTPSettingsNotPresent = "The SMTP server connection settings have not been configured yet.";  /** Constant used for 'The SMTP server connection settings have not been configured yet.' log message */

	public static final String strUserDefinedLicenseServerNamesFailed = "The user-defined names for the license servers could not be obtained.";  /** Constant used for 'The user-defined names for the license servers could not be obtained.' log message */

	public static final String strUserDefinedLicenseServerNamesNotFound = "No user-defined ";  /** Constant used for 'No user-defined ' log message */

	public static final String strNoLicenseServersConfigured = "No License server is currently configured under Server Administration.";  /** Constant used for 'No License server is currently configured under Server Administration.' log message */

	public static final String strAbsolutePathToManagedLicenseServerFile = "The absolute path to the Managed License Server file is as follows.";  /** Constant used for 'The absolute path to the Managed License Server file is as follows.' log message */

	public static final String strLicenseServersWithoutUserDefinedNames = "The JSON with license servers without any user-defined license server names is as follows.";  /** Constant used for 'The JSON with license servers without any user-defined license server names is as follows.' log message */

	public static final String strLicenseServersWithUserDefinedNames = "The JSON with license servers with any user-defined license server names is as follows.";  /** Constant used for 'The JSON with license servers with any user-defined license server names is as follows.' log message */

	public static final String strIBMRationalTokens = "IBM Rational Tokens";  /** Constant used for 'IBM Rational Tokens' string */

	public static final String strTokens = "Tokens";  /** Constant used for 'Tokens' string */

	public static final String strAbsolutePathToJavaExecutable = "The absolute path to the Java executable is as follows.";  /** Constant used for 'The absolute path to the Java executable is as follows.' log message. */
	
	public static final String strClasspathOfCurrentJVM = "The effective classpath of the current JVM is as follows.";  /** Constant used for 'The effective classpath of the current JVM is as follows.' log message. */
	
	public static final String strAbsolutePathToClassRoot = "The absolute path to the root of the classes is as follows.";  /** Constant used for 'The absolute path to the root of the classes is as follows.' log message. */
	
	/**
	 * The appended value is a numeric code point, not the character itself, so a character that
	 * cannot be displayed still logs as readable text. For example, 'A' would be logged as 65.
	 */
	public static final String strInvalidCharacter = "The Unicode codepoint of the invalid character is :- "; /** Constant used for 'The Unicode codepoint of the invalid character is :- ' log message */

	/**
	 * The localized start and end date keys are a pair. Whatever key a value is written under must
	 * be the same key it is read back with.
	 */
	public static final String strLocalizedStartDate = "localized_start_date";  //Key for the localized start date

	public static final String strLocalizedEndDate = "localized_end_date";  //Key for the localized end date

	public static final String strVersion = "version";  //Key for the version in the JSON

	public static final String strIssueDate = "issue_date";  //Key for the issue date in the JSON

	public static final String strDaemon = "daemon";  //Key for the daemon in the JSON

}

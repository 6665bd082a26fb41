/*
 * Builds the Java source text of a GenericPortlet subclass from the settings held in a wizard
 * IDataModel. The generate method reads names, flags and the supported-mode list from the model.
 * It then appends fixed source fragments, kept in the TEXT_ fields, in a fixed order, with
 * computed names placed between them; each optional fragment is appended only when its flag or
 * mode is set. The line separator in every fragment is fixed once per instance, when the fields
 * are initialised, through the create factory. Where one fragment declares a constant, method or
 * import and another uses it, both are tested with the same condition so that they appear or
 * disappear together.
 */
package com.ibm.etools.portlet.wizard.internal.basic.templates;

import com.ibm.etools.portlet.wizard.internal.IPortletResourceTemplate;
import com.ibm.etools.portlet.wizard.internal.NamingConventions;
import com.ibm.etools.portlet.wizard.internal.basic.BasicPortletNamingConventions;
import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;
import com.ibm.etools.portlet.wizard.internal.util.PortletNameUtil;
import com.ibm.icu.util.StringTokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Apart from the static separator handoff, all state is final fragment text set at construction,
 * and generate only reads it and the model, so one instance can render many portlet classes.
 */
public class BasicPortletClassTemplate implements IPortletResourceTemplate {
	/**
	 * Static handoff slot that create fills just long enough for the NL initializer of the
	 * instance being built to read it; it is null at all other times.
	 */
	protected static String nl;

	/**
	 * Synchronized because nl is a shared static: two concurrent calls with different separators
	 * could otherwise let one instance read the other's separator during construction.
	 */
	public static synchronized BasicPortletClassTemplate create(String lineSeparator) {
		nl = lineSeparator;
		BasicPortletClassTemplate result = new BasicPortletClassTemplate();
		// Clearing nl afterwards means an instance built with a plain constructor call falls back
		// to the system line separator rather than a stale value from the last create call.
		nl = null;
		return result;
	}

	/**
	 * Instance field initialisers run in textual order, so NL must stay declared above every TEXT_
	 * field; if it were moved below them, those fields would read it while still null and embed
	 * the text "null" in place of line breaks.
	 */
	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl; //$NON-NLS-1$
	
	/**
	 * Each TEXT_ field is a literal run of the output source. generate appends them in numeric
	 * order, with package, class, portlet and member names inserted between consecutive fragments,
	 * so a fragment often ends in the middle of a string literal or statement that the next one
	 * completes.
	 */
	protected final String TEXT_1 = "package ";
	protected final String TEXT_2 = ";" + NL + NL + "import java.io.*;" + NL + "import java.util.*;" + NL + "import javax.portlet.*;";
	protected final String TEXT_3 = NL + "import com.ibm.portal.bp.TaskProcessingHelper;";
	protected final String TEXT_4 = NL + "import com.ibm.portal.bp.ProcessInitiationHelper;";
	protected final String TEXT_5 = NL + NL + "/**" + NL + " * A sample portlet based on GenericPortlet" + NL + " */" + NL + "public class ";
	/**
	 * JSP_FOLDER is split across TEXT_6 and TEXT_7 so the portlet name lands inside it; for
	 * portlet name Foo the generated constant is "/_Foo/jsp/".
	 */
	protected final String TEXT_6 = " extends GenericPortlet {" + NL + NL + "	public static final String JSP_FOLDER    = \"/_";
	protected final String TEXT_7 = "/jsp/\";    // JSP folder name" + NL + NL + "	public static final String VIEW_JSP      = \"";
	protected final String TEXT_8 = "\";         // JSP file name to be rendered on the view mode";
	protected final String TEXT_9 = NL + "	public static final String VIEW_JSP_DEVICES      = \"";
	protected final String TEXT_10 = "\";         //Smartphone JSP file name to be rendered on the view mode";
	protected final String TEXT_11 = NL + "	public static final String EDIT_JSP      = \"";
	protected final String TEXT_12 = "\";         // JSP file name to be rendered on the edit mode" + NL + "	";
	protected final String TEXT_13 = NL + "	public static final String EDIT_JSP_DEVICES      = \"";
	protected final String TEXT_14 = "\";         //Smartphone JSP file name to be rendered on the edit mode";
	protected final String TEXT_15 = NL + "	public static final String HELP_JSP      = \"";
	protected final String TEXT_16 = "\";         // JSP file name to be rendered on the help mode" + NL + "	";
	protected final String TEXT_17 = NL + "	public static final String HELP_JSP_DEVICES      = \"";
	protected final String TEXT_18 = "\";         //Smartphone JSP file name to be rendered on the help mode";
	protected final String TEXT_19 = NL + "	public static final String CONFIG_JSP    = \"";
	protected final String TEXT_20 = "\";       // JSP file name to be rendered on the configure mode";
	protected final String TEXT_21 = NL + "	public static final String EDIT_DEFAULTS_JSP    = \"";
	protected final String TEXT_22 = "\";       // JSP file name to be rendered on the configure mode" + NL + "	";
	protected final String TEXT_23 = NL + "	public static final String SESSION_BEAN  = \"";
	protected final String TEXT_24 = "\";  // Bean name for the portlet session";
	protected final String TEXT_25 = NL + "	public static final String FORM_SUBMIT   = \"";
	protected final String TEXT_26 = "\";   // Action name for submit form" + NL + "	public static final String FORM_TEXT     = \"";
	protected final String TEXT_27 = "\";     // Parameter name for the text input";
	/**
	 * Opens the session check in doView; the bean class name is inserted before TEXT_58, which
	 * returns early with a plain message when getSessionBean yields null.
	 */
	protected final String TEXT_28 = NL + "   " + NL + "	public static final String EDIT_SUBMIT   = \"";
	protected final String TEXT_29 = "\";   // Action name for submit form" + NL + "	public static final String EDIT_TEXT     = \"";
	protected final String TEXT_30 = "\";     // Parameter name for the text input" + NL + "	public static final String EDIT_KEY      = \"";
	protected final String TEXT_31 = "\";     // Key for the portlet preferences";
	protected final String TEXT_32 = NL + "	public static final String CONFIG_SUBMIT = \"";
	protected final String TEXT_33 = "\"; // Action name for submit form" + NL + "	public static final String CONFIG_TEXT   = \"";
	protected final String TEXT_34 = "\";   // Parameter name for the text input" + NL + "	public static final String CONFIG_KEY    = \"";
	protected final String TEXT_35 = "\";   // Key for the portlet preferences";
	protected final String TEXT_36 = NL + "	public static final String EDIT_DEFAULTS_SUBMIT = \"";
	protected final String TEXT_37 = "\"; // Action name for submit form" + NL + "	public static final String EDIT_DEFAULTS_TEXT   = \"";
	protected final String TEXT_38 = "\";   // Parameter name for the text input" + NL + "	public static final String EDIT_DEFAULTS_KEY    = \"";
	protected final String TEXT_39 = "\";   // Key for the portlet preferences";
	protected final String TEXT_40 = NL + "	public static final String PREF_SET      = \"";
	protected final String TEXT_41 = "\";      // Action name for set preference" + NL + "	public static final String PREF_RESET    = \"";
	protected final String TEXT_42 = "\";    // Action name for reset preference" + NL + "	public static final String PREF_NAME     = \"";
	protected final String TEXT_43 = "\";     // Parameter name for the preference name" + NL + "	public static final String PREF_VALUE    = \"";
	protected final String TEXT_44 = "\";    // Parameter name for the preference value" + NL + NL + "    public static final String ERROR_MESSAGE = \"";
	protected final String TEXT_45 = "\"; // Parameter name for the validation error message" + NL + "	public static final String ERROR_KEYS    = \"";
	protected final String TEXT_46 = "\";    // Parameter name for the validation failed keys" + NL;
	/**
	 * The CUSTOM_ PortletMode constants are only referenced by the generated doDispatch, which is
	 * emitted on the same config and edit_defaults mode tests.
	 */
	protected final String TEXT_47 = NL + NL + "	private static final PortletMode CUSTOM_CONFIG_MODE = new PortletMode(\"config\");";
	protected final String TEXT_48 = NL + NL + "	private static final PortletMode CUSTOM_EDIT_DEFAULTS_MODE = new PortletMode(\"edit_defaults\");";
	protected final String TEXT_49 = NL + "	public static final String USER_AGENT	= \"User-Agent\";" + NL + "	";
	/**
	 * TEXT_50 to TEXT_52 wrap one user-agent constant; for agent Android the generated line is
	 * ANDROID = "Android", with the upper-cased agent as the field name.
	 */
	protected final String TEXT_50 = NL + "	public static final String ";
	protected final String TEXT_51 = "		= \"";
	protected final String TEXT_52 = "\";";
	protected final String TEXT_53 = NL + "	/**" + NL + "	 * @see javax.portlet.Portlet#init()" + NL + "	 */" + NL + "	public void init() throws PortletException{" + NL + "		super.init();" + NL + "	}" + NL + NL + "	/**" + NL + "	 * Serve up the <code>view</code> mode." + NL + "	 * " + NL + "	 * @see javax.portlet.GenericPortlet#doView(javax.portlet.RenderRequest, javax.portlet.RenderResponse)" + NL + "	 */" + NL + "	public void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {";
	/**
	 * The BP template value is inserted between the quotes of a string literal passed to
	 * setTemplate, and the helper call is skipped in the generated code when the helper is null.
	 */
	protected final String TEXT_54 = NL + "		ProcessInitiationHelper processInitiationHelper = getProcessInitiationHelper(request);" + NL + "		if (processInitiationHelper != null)" + NL + "			processInitiationHelper.setTemplate(request, \"";
	protected final String TEXT_55 = "\");" + NL;
	protected final String TEXT_56 = NL + "		// Set the MIME type for the render response" + NL + "		response.setContentType(request.getResponseContentType());" + NL;
	protected final String TEXT_57 = NL + "		// Check if portlet session exists" + NL + "		";
	protected final String TEXT_58 = " sessionBean = getSessionBean(request);" + NL + "		if( sessionBean==null ) {" + NL + "			response.getWriter().println(\"<b>NO PORTLET SESSION YET</b>\");" + NL + "			return;" + NL + "		}" + NL;
	/**
	 * Device variant of the view lookup: it asks getDevicesJsp for the JSP name, whereas TEXT_60
	 * uses VIEW_JSP directly; each declares rd, which TEXT_61 then uses.
	 */
	protected final String TEXT_59 = NL + "		PortletRequestDispatcher rd = null;" + NL + "		// Invoke the JSP to render" + NL + "			 rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, getDevicesJsp(request,\"view\")));";
	protected final String TEXT_60 = NL + "		// Invoke the JSP to render" + NL + "		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, VIEW_JSP));";
	protected final String TEXT_61 = NL + "		rd.include(request,response);" + NL + "	}" + NL;
	protected final String TEXT_62 = NL + "	/**" + NL + "	 * Serve up the <code>edit</code> mode." + NL + "	 * " + NL + "	 * @see javax.portlet.GenericPortlet#doEdit(javax.portlet.RenderRequest, javax.portlet.RenderResponse)" + NL + "	 */" + NL + "	public void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {" + NL + "		// Set the MIME type for the render response" + NL + "		response.setContentType(request.getResponseContentType());" + NL;
	protected final String TEXT_63 = NL + "		// Check if portlet session exists" + NL + "		";
	protected final String TEXT_64 = " sessionBean = getSessionBean(request);" + NL + "		if( sessionBean==null ) {" + NL + "		    response.getWriter().println(\"<b>NO PORTLET SESSION YET</b>\");" + NL + "			return;" + NL + "		}" + NL;
	protected final String TEXT_65 = NL + "		PortletRequestDispatcher rd = null;" + NL + "			rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, getDevicesJsp(request,\"edit\")));";
	protected final String TEXT_66 = NL + "		// Invoke the JSP to render" + NL + "		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, EDIT_JSP));";
	protected final String TEXT_67 = NL + "		rd.include(request,response);" + NL + "	}" + NL + "	";
	protected final String TEXT_68 = NL + "	/**" + NL + "	 * Serve up the <code>help</code> mode." + NL + "	 * " + NL + "	 * @see javax.portlet.GenericPortlet#doHelp(javax.portlet.RenderRequest, javax.portlet.RenderResponse)" + NL + "	 */" + NL + "	protected void doHelp(RenderRequest request, RenderResponse response) throws PortletException, IOException {" + NL + "		// Set the MIME type for the render response" + NL + "		response.setContentType(request.getResponseContentType());";
	protected final String TEXT_69 = NL + "		PortletRequestDispatcher rd = null; " + NL + "			rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, getDevicesJsp(request,\"help\")));";
	protected final String TEXT_70 = NL + "		// Invoke the JSP to render" + NL + "		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, HELP_JSP));";
	protected final String TEXT_71 = NL + "		rd.include(request,response);" + NL + "	}" + NL;
	protected final String TEXT_72 = NL + "	/**" + NL + "	 * Serve up the custom <code>config</code> mode." + NL + "	 */" + NL + "	protected void doCustomConfigure(RenderRequest request, RenderResponse response) throws PortletException, IOException {" + NL + "		// Set the MIME type for the render response" + NL + "		response.setContentType(request.getResponseContentType());" + NL + "		// Invoke the JSP to render" + NL + "		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, CONFIG_JSP));" + NL + "		rd.include(request,response);" + NL + "	}" + NL + "	";
	protected final String TEXT_73 = NL + "	/**" + NL + "	 * Serve up the custom <code>edit_defaults</code> mode." + NL + "	 */" + NL + "	protected void doCustomEditDefaults(RenderRequest request, RenderResponse response) throws PortletException, IOException {" + NL + "		// Set the MIME type for the render response" + NL + "		response.setContentType(request.getResponseContentType());" + NL + "		// Invoke the JSP to render" + NL + "		PortletRequestDispatcher rd = getPortletContext().getRequestDispatcher(getJspFilePath(request, EDIT_DEFAULTS_JSP));" + NL + "		rd.include(request,response);" + NL + "	}" + NL + "	";
	/**
	 * The generated doDispatch checks custom modes only when the window is not minimized; a
	 * minimized window, or any mode not matched, falls through to super.doDispatch.
	 */
	protected final String TEXT_74 = NL + "	/**" + NL + "	 * Override doDispatch method for handling custom portlet modes." + NL + "	 * " + NL + "	 * @see javax.portlet.GenericPortlet#doDispatch(javax.portlet.RenderRequest, javax.portlet.RenderResponse)" + NL + "	 */" + NL + "	protected void doDispatch(RenderRequest request, RenderResponse response) throws PortletException, IOException {" + NL + "		if (!WindowState.MINIMIZED.equals(request.getWindowState())){" + NL + "			PortletMode mode = request.getPortletMode();";
	protected final String TEXT_75 = "\t\t\t" + NL + "			if (CUSTOM_CONFIG_MODE.equals(mode)) {" + NL + "				doCustomConfigure(request, response);" + NL + "				return;" + NL + "			}";
	/**
	 * TEXT_76 starts a new line, and TEXT_77 adds "else " only when the config branch was written
	 * just before, giving "if (CUSTOM_CONFIG_MODE...) {...} else if (CUSTOM_EDIT_DEFAULTS_MODE...)
	 * {...}" when both modes are on.
	 */
	protected final String TEXT_76 = NL + "			";
	protected final String TEXT_77 = "else ";
	protected final String TEXT_78 = "if (CUSTOM_EDIT_DEFAULTS_MODE.equals(mode)) {" + NL + "				doCustomEditDefaults(request, response);" + NL + "				return;" + NL + "			}";
	protected final String TEXT_79 = NL + "		}" + NL + "		super.doDispatch(request, response);" + NL + "	}" + NL;
	protected final String TEXT_80 = NL + "	/**" + NL + "	 * Process an action request." + NL + "	 * " + NL + "	 * @see javax.portlet.Portlet#processAction(javax.portlet.ActionRequest, javax.portlet.ActionResponse)" + NL + "	 */" + NL + "	public void processAction(ActionRequest request, ActionResponse response) throws PortletException, java.io.IOException {";
	/**
	 * Emitted first in processAction so the task helper receives the page context before any form
	 * or preference handling in the same action.
	 */
	protected final String TEXT_81 = NL + "		TaskProcessingHelper taskProcessingHelper = getTaskProcessingHelper(request);" + NL + "		if (taskProcessingHelper != null)" + NL + "			taskProcessingHelper.receivePageContext(request);" + NL;
	protected final String TEXT_82 = NL + "		if( request.getParameter(FORM_SUBMIT) != null ) {" + NL + "			// Set form text in the session bean" + NL + "			";
	protected final String TEXT_83 = " sessionBean = getSessionBean(request);" + NL + "			if( sessionBean != null )" + NL + "				sessionBean.setFormText(request.getParameter(FORM_TEXT));" + NL + "		}";
	/**
	 * Preference reset and preference set are one if/else chain in the generated code, so a
	 * request carrying both parameters only resets; both paths then zero the bean's start
	 * position.
	 */
	protected final String TEXT_84 = NL + "		if( request.getParameter(PREF_RESET) != null ) {" + NL + "			// Reset or remove a portlet preference" + NL + "			PortletPreferences prefs = request.getPreferences();" + NL + "			prefs.reset(request.getParameter(PREF_RESET));" + NL + "			prefs.store();" + NL + "			// Reset bookmark start position" + NL + "			";
	/**
	 * In the generated set branch an empty name becomes "(no name)" and every name gets the prefix
	 * "url.", so entering home stores key url.home. A read-only key is reported through the
	 * ERROR_MESSAGE render parameter. The ValidatorException catch opened here is closed by
	 * TEXT_87.
	 */
	protected final String TEXT_85 = " sessionBean = getSessionBean(request);" + NL + "			if( sessionBean != null )" + NL + "				sessionBean.setStartPosition(0);" + NL + "		}" + NL + "		else if( request.getParameter(PREF_SET) != null ) {" + NL + "			// Set a portlet preference" + NL + "			PortletPreferences prefs = request.getPreferences();" + NL + "			String prefName = request.getParameter(PREF_NAME);" + NL + "			if( \"\".equals(prefName) ) prefName = \"(no name)\";" + NL + "			prefName = \"url.\" + prefName;" + NL + "			try {" + NL + "				prefs.setValue(prefName,request.getParameter(PREF_VALUE));" + NL + "				prefs.store();" + NL + "			}" + NL + "			catch( ReadOnlyException roe ) {" + NL + "				response.setRenderParameter(ERROR_MESSAGE,\"Read-only portlet preference '\"+prefName+\"' cannot be changed. Use configure mode to change it.\");" + NL + "			}" + NL + "			catch( ValidatorException ve ) {";
	/**
	 * Optional body of the ValidatorException catch: it copies the message and any failed keys
	 * into render parameters; without it the catch is empty and the action goes on to the
	 * start-position reset.
	 */
	protected final String TEXT_86 = NL + "				// Show validation error messages" + NL + "				response.setRenderParameter(ERROR_MESSAGE,ve.getMessage());" + NL + "				Enumeration failedKeys = ve.getFailedKeys();" + NL + "				if( failedKeys != null && failedKeys.hasMoreElements() ) {" + NL + "					Vector errors = new Vector();" + NL + "					while( failedKeys.hasMoreElements() )" + NL + "						errors.add(failedKeys.nextElement());" + NL + "					response.setRenderParameter(ERROR_KEYS,(String[])errors.toArray(new String[errors.size()]));" + NL + "				}";
	protected final String TEXT_87 = NL + "			}" + NL + "			// Reset bookmark start position" + NL + "			";
	protected final String TEXT_88 = " sessionBean = getSessionBean(request);" + NL + "			if( sessionBean != null )" + NL + "				sessionBean.setStartPosition(0);" + NL + "		}";
	/**
	 * The edit, config and edit_defaults submit blocks are independent ifs that store one
	 * preference each and swallow read-only and validation failures.
	 */
	protected final String TEXT_89 = NL + "		if( request.getParameter(EDIT_SUBMIT) != null ) {" + NL + "			PortletPreferences prefs = request.getPreferences();" + NL + "			try {" + NL + "				prefs.setValue(EDIT_KEY,request.getParameter(EDIT_TEXT));" + NL + "				prefs.store();" + NL + "			}" + NL + "			catch( ReadOnlyException roe ) {" + NL + "			}" + NL + "			catch( ValidatorException ve ) {" + NL + "			}" + NL + "		}";
	protected final String TEXT_90 = NL + "		if( request.getParameter(CONFIG_SUBMIT) != null ) {" + NL + "			PortletPreferences prefs = request.getPreferences();" + NL + "			try {" + NL + "				prefs.setValue(CONFIG_KEY,request.getParameter(CONFIG_TEXT));" + NL + "				prefs.store();" + NL + "			}" + NL + "			catch( ReadOnlyException roe ) {" + NL + "			}" + NL + "			catch( ValidatorException ve ) {" + NL + "			}" + NL + "		}";
	protected final String TEXT_91 = NL + "		if( request.getParameter(EDIT_DEFAULTS_SUBMIT) != null ) {" + NL + "			PortletPreferences prefs = request.getPreferences();" + NL + "			try {" + NL + "				prefs.setValue(EDIT_DEFAULTS_KEY,request.getParameter(EDIT_DEFAULTS_TEXT));" + NL + "				prefs.store();" + NL + "			}" + NL + "			catch( ReadOnlyException roe ) {" + NL + "			}" + NL + "			catch( ValidatorException ve ) {" + NL + "			}" + NL + "		}";
	protected final String TEXT_92 = NL + "	}" + NL;
	/**
	 * TEXT_93 to TEXT_98 form getSessionBean, with the bean class name inserted five times: the
	 * javadoc return, the return type, the local type, the cast and the constructor. The generated
	 * method creates and stores a bean on first use in the session.
	 */
	protected final String TEXT_93 = NL + "	/**" + NL + "	 * Get SessionBean." + NL + "\t * " + NL + "\t * @param request PortletRequest" + NL + "\t * @return ";
	protected final String TEXT_94 = NL + "	 */" + NL + "	private static ";
	protected final String TEXT_95 = " getSessionBean(PortletRequest request) {" + NL + "		PortletSession session = request.getPortletSession();" + NL + "		if( session == null )" + NL + "			return null;" + NL + "		";
	protected final String TEXT_96 = " sessionBean = (";
	protected final String TEXT_97 = ")session.getAttribute(SESSION_BEAN);" + NL + "		if( sessionBean == null ) {" + NL + "			sessionBean = new ";
	protected final String TEXT_98 = "();" + NL + "			session.setAttribute(SESSION_BEAN,sessionBean);" + NL + "		}" + NL + "		return sessionBean;" + NL + "	}" + NL;
	/**
	 * Always emitted because every generated render method calls getJspFilePath. The wps.markup
	 * property wins over the content type; for portlet Foo rendering HTML, a JSP name N resolves
	 * to /_Foo/jsp/html/N.jsp, and text/vnd.wap.wml maps to the wml folder.
	 */
	protected final String TEXT_99 = NL + "	/**" + NL + "	 * Returns JSP file path." + NL + "	 * " + NL + "	 * @param request Render request" + NL + "	 * @param jspFile JSP file name" + NL + "	 * @return JSP file path" + NL + "	 */" + NL + "	private static String getJspFilePath(RenderRequest request, String jspFile) {" + NL + "		String markup = request.getProperty(\"wps.markup\");" + NL + "		if( markup == null )" + NL + "			markup = getMarkup(request.getResponseContentType());" + NL + "		return JSP_FOLDER + markup + \"/\" + jspFile + \".\" + getJspExtension(markup);" + NL + "	}" + NL + NL + "	/**" + NL + "	 * Convert MIME type to markup name." + NL + "	 * " + NL + "	 * @param contentType MIME type" + NL + "	 * @return Markup name" + NL + "	 */" + NL + "	private static String getMarkup(String contentType) {" + NL + "		if( \"text/vnd.wap.wml\".equals(contentType) )" + NL + "			return \"wml\";" + NL + "        else" + NL + "            return \"html\";" + NL + "	}" + NL + NL + "	/**" + NL + "	 * Returns the file extension for the JSP file" + NL + "	 * " + NL + "	 * @param markupName Markup name" + NL + "	 * @return JSP extension" + NL + "	 */" + NL + "	private static String getJspExtension(String markupName) {" + NL + "		return \"jsp\";" + NL + "	}" + NL;
	/**
	 * Both BP helper getters follow the same lazy pattern: fetch from the session under the
	 * helper's own key, else create, init and store it, so init runs once per portlet session.
	 */
	protected final String TEXT_100 = NL + "	protected TaskProcessingHelper getTaskProcessingHelper(PortletRequest request) throws PortletException {" + NL + "		PortletSession session = request.getPortletSession(true);" + NL + "		if (session == null)" + NL + "			return null;" + NL + "		TaskProcessingHelper taskProcessingHelper = (TaskProcessingHelper)session.getAttribute(TaskProcessingHelper.TASK_PROCESSING_HELPER);" + NL + "		if (taskProcessingHelper == null) {" + NL + "			taskProcessingHelper = new TaskProcessingHelper();" + NL + "			taskProcessingHelper.init();" + NL + "			session.setAttribute(TaskProcessingHelper.TASK_PROCESSING_HELPER, taskProcessingHelper);" + NL + "		}" + NL + "		return taskProcessingHelper;" + NL + "	}" + NL;
	protected final String TEXT_101 = NL + "	protected ProcessInitiationHelper getProcessInitiationHelper(PortletRequest request) throws PortletException {" + NL + "		PortletSession session = request.getPortletSession(true);" + NL + "		if (session == null)" + NL + "			return null;" + NL + "		ProcessInitiationHelper processInitiationHelper = (ProcessInitiationHelper)session.getAttribute(ProcessInitiationHelper.PROCESS_INITIATION_HELPER);" + NL + "		if (processInitiationHelper == null) {" + NL + "			processInitiationHelper = new ProcessInitiationHelper();" + NL + "			processInitiationHelper.init();" + NL + "			session.setAttribute(ProcessInitiationHelper.PROCESS_INITIATION_HELPER, processInitiationHelper);" + NL + "		}" + NL + "		return processInitiationHelper;" + NL + "	}" + NL;
	/**
	 * TEXT_102 opens an if condition that generate fills with contains() checks joined by
	 * TEXT_105, and TEXT_106 closes it and sets the device flag.
	 */
	protected final String TEXT_102 = NL + "	private String getDevicesJsp(RenderRequest request,String mode){" + NL + "		String jspName=null;" + NL + "		boolean isDeviceEnabled=false;" + NL + "		String userAgent = request.getProperty(USER_AGENT);" + NL + "		if(userAgent == null)" + NL + "			userAgent = \"\";" + NL + NL + "		if(";
	protected final String TEXT_103 = "userAgent.contains(";
	protected final String TEXT_104 = ")";
	protected final String TEXT_105 = "||";
	/**
	 * The generated getDevicesJsp picks the _DEVICES JSP when the user agent matched and the plain
	 * JSP otherwise; a mode with no branch leaves jspName null.
	 */
	protected final String TEXT_106 = "){" + NL + "			isDeviceEnabled=true;" + NL + "		}" + NL + "		if(mode.equals(\"view\")){" + NL + "			if(isDeviceEnabled){" + NL + "				jspName=VIEW_JSP_DEVICES;" + NL + "			}else{" + NL + "				jspName=VIEW_JSP;" + NL + "			}" + NL + "		}";
	protected final String TEXT_107 = "else if(mode.equals(\"edit\")){" + NL + "			if(isDeviceEnabled){" + NL + "				jspName=EDIT_JSP_DEVICES;" + NL + "			}else{" + NL + "				jspName=EDIT_JSP;" + NL + "			}" + NL + "		}";
	protected final String TEXT_108 = "else if(mode.equals(\"help\")){" + NL + "			if(isDeviceEnabled){" + NL + "				jspName=HELP_JSP_DEVICES;" + NL + "			}else{" + NL + "				jspName=HELP_JSP;" + NL + "			}" + NL + "		}";
	protected final String TEXT_109 = NL + "		return jspName;" + NL + "	}" + NL + "	";
	/**
	 * Closing brace of the generated class; TEXT_111 adds a final line break after it.
	 */
	protected final String TEXT_110 = NL + "}";
	protected final String TEXT_111 = NL;
	
	/**
	 * Returns the complete source text of the class; it reads the model and the fragment fields
	 * but changes neither.
	 */
	public String generate(IDataModel model,boolean isSmartPhone)
	{
		StringBuffer stringBuffer = new StringBuffer();
				
		// Model properties are looked up by these literal key strings, so a renamed key in the
		// model yields no value here.
		String baseName = model.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSPFX");
		String packageName = model.getStringProperty("IPortletAPIExtensionDataModelProperties.PACKAGE");
		String portletName = model.getStringProperty("IPortletAPIExtensionDataModelProperties.PORTLET_NAME");
		// The model's portlet name is passed through getValidPortletIdentifier before being placed
		// in JSP_FOLDER.
		portletName = PortletNameUtil.getValidPortletIdentifier(portletName);
		// One bean class name, derived from the class prefix, is reused for the SESSION_BEAN
		// value, every sessionBean declaration and getSessionBean.
		String sessionBeanClass = NamingConventions.getPortletSessionBeanName(baseName);

		CommonPortletModeSupport modeSupport = (CommonPortletModeSupport)model.getProperty("IPortletAPIExtensionDataModelProperties.MODES");
		// Mode checks below are exact string matches on "edit", "help", "config" and
		// "edit_defaults"; view output is produced whatever the list holds.
		List modes = Arrays.asList(modeSupport.getAllSupportedModes());
		String supportedLocales = model.getStringProperty("IPortletAPIExtensionDataModelProperties.LOCAL");
		String[] localeList=(String[]) null;
		// A comma-separated value is split and each token trimmed, so "en, de" gives {"en", "de"};
		// with no comma the whole value, trimmed, becomes a one-element array.
		if( supportedLocales.indexOf(",") >=0  ){
			StringTokenizer tk =new StringTokenizer(supportedLocales , ",");
			localeList = new String[tk.countTokens()];
			for( int i=0 ; tk.hasMoreTokens();)
				 localeList[i++] = tk.nextToken().trim();
		}else{
			localeList = new String[]{supportedLocales.trim()};
		}
		
		boolean actionHandling = model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER");
		boolean formSample = model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE");
		// Each business-process feature needs both the master BP_ENABLE flag and its own flag, and
		// that combined value drives its import, its call and its helper method.
		boolean bpTaskEnabled = model.getBooleanProperty("IPortletAPIExtensionDataModelProperties.BP_ENABLE")&&model.getBooleanProperty("IPortletAPIExtensionDataModelProperties.BP_TASK");
		boolean bpInitEnabled = model.getBooleanProperty("IPortletAPIExtensionDataModelProperties.BP_ENABLE")&&model.getBooleanProperty("IPortletAPIExtensionDataModelProperties.BP_INIT");
		String bpTemplate =	model.getStringProperty("IPortletAPIExtensionDataModelProperties.BP_TEMPLATE");	
		boolean prefHandling = model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER");
		boolean prefValidate = model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.PREF_VAL");

		boolean isBlackBerry=model.getBooleanProperty("IPortletCreationDataModelProperties.BLACKBERRY");
		boolean isIPhone=model.getBooleanProperty("IPortletCreationDataModelProperties.IPHONE");
		boolean isAndroid=model.getBooleanProperty("IPortletCreationDataModelProperties.ANDROID");
		// This array must be non-null, since its length is read and it is iterated; its entries
		// are free-form extra user-agent strings.
		String[] arr = (String[])model.getProperty("IPortletCreationDataModelProperties.OTHERS_SUPPORT_LIST");

		boolean isDeviceSupport=false;
		// Device support is on as soon as any named device is chosen or the extra list has an
		// entry, so whenever it is on, agentList below holds at least one agent.
		if(isBlackBerry||isIPhone||isAndroid||arr.length>0){
			isDeviceSupport=true;
		}

		// The order built here (iPod, iPhone, BlackBerry, Android, then extra entries) is the
		// order of both the generated constants and the contains() checks.
		List<String> agentList=new ArrayList<String>();

		if(isIPhone){
			agentList.add("iPod");
			agentList.add("iPhone");
		}
		if(isBlackBerry){
			agentList.add("BlackBerry");
		}
		if(isAndroid){
			agentList.add("Android");
		}
		for(String userAgent:arr){

			agentList.add(userAgent);
		}
		
		// Output order is fixed: package and imports, class header and constants, doView, doEdit,
		// doHelp, custom render methods with doDispatch, processAction, getSessionBean, JSP path
		// helpers, BP helpers, getDevicesJsp, closing brace.
		stringBuffer.append(TEXT_1);
		stringBuffer.append(packageName);
		stringBuffer.append(TEXT_2);
		// Each import is added on the same flag that later adds the helper call and the helper
		// method, so the generated class never imports a type it does not use.
		if (bpTaskEnabled) {
			stringBuffer.append(TEXT_3);
		}
		if (bpInitEnabled) {
			stringBuffer.append(TEXT_4);
		}
		stringBuffer.append(TEXT_5);
		stringBuffer.append( baseName );
		stringBuffer.append(TEXT_6);
		stringBuffer.append( portletName );
		stringBuffer.append(TEXT_7);
		stringBuffer.append(NamingConventions.getViewJSPName(baseName));
		stringBuffer.append(TEXT_8);
		// The device JSP name is the plain name plus "_Devices"; if the view name were X,
		// VIEW_JSP_DEVICES would be X_Devices.
		if(isDeviceSupport) {
			stringBuffer.append(TEXT_9);
			stringBuffer.append(NamingConventions.getViewJSPName(baseName) + "_Devices");
			stringBuffer.append(TEXT_10);
		}
		if( modes.contains("edit") ){
			stringBuffer.append(TEXT_11);
			stringBuffer.append(NamingConventions.getEditJSPName(baseName));
			stringBuffer.append(TEXT_12);
			if(isDeviceSupport) {
				stringBuffer.append(TEXT_13);
				stringBuffer.append(NamingConventions.getEditJSPName(baseName) + "_Devices");
				stringBuffer.append(TEXT_14);
			}
		}
		if( modes.contains("help") ){
			stringBuffer.append(TEXT_15);
			stringBuffer.append(NamingConventions.getHelpJSPName(baseName));
			stringBuffer.append(TEXT_16);
			if(isDeviceSupport) {
				stringBuffer.append(TEXT_17);
				stringBuffer.append(NamingConventions.getHelpJSPName(baseName) + "_Devices");
				stringBuffer.append(TEXT_18);
			}
		}
		// Config and edit_defaults get only a plain JSP constant, because their generated render
		// methods never go through getDevicesJsp.
		if( modes.contains("config") ) {
			stringBuffer.append(TEXT_19);
			stringBuffer.append(NamingConventions.getConfigJSPName(baseName));
			stringBuffer.append(TEXT_20);
		}
		if( modes.contains("edit_defaults") ) {
			stringBuffer.append(TEXT_21);
			// Fully qualified because this NamingConventions lives in another package than the
			// imported class of the same simple name.
			stringBuffer.append(com.ibm.etools.portlet.wizard.ibm.internal.NamingConventions.getEditDefaultsJSPName(baseName));
			stringBuffer.append(TEXT_22);
		}
		// SESSION_BEAN is written on the same actionHandling or prefHandling test as
		// getSessionBean and the render-time session checks that read it.
		if( actionHandling || prefHandling ) {
			stringBuffer.append(TEXT_23);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_24);
		}
		if( formSample ){
			stringBuffer.append(TEXT_25);
			stringBuffer.append(BasicPortletNamingConventions.getViewFormSubmitButtonName(baseName));
			stringBuffer.append(TEXT_26);
			stringBuffer.append(BasicPortletNamingConventions.getViewFormTextInputName(baseName));
			stringBuffer.append(TEXT_27);
		}
		// These edit constants feed the EDIT_SUBMIT block of processAction, which is appended on
		// the same edit-mode test.
		if( modes.contains("edit") ) {
			stringBuffer.append(TEXT_28);
			stringBuffer.append(BasicPortletNamingConventions.getEditFormSubmitButtonName(baseName));
			stringBuffer.append(TEXT_29);
			stringBuffer.append(BasicPortletNamingConventions.getEditFormTextInputName(baseName));
			stringBuffer.append(TEXT_30);
			stringBuffer.append(BasicPortletNamingConventions.getEditFormParamName(baseName));
			stringBuffer.append(TEXT_31);
		}
		if( modes.contains("config") ) {
			stringBuffer.append(TEXT_32);
			stringBuffer.append(BasicPortletNamingConventions.getConfigFormSubmitButtonName(baseName));
			stringBuffer.append(TEXT_33);
			stringBuffer.append(BasicPortletNamingConventions.getConfigFormTextInputName(baseName));
			stringBuffer.append(TEXT_34);
			stringBuffer.append(BasicPortletNamingConventions.getConfigFormParamName(baseName));
			stringBuffer.append(TEXT_35);
		}
		if( modes.contains("edit_defaults") ) {
			stringBuffer.append(TEXT_36);
			stringBuffer.append(BasicPortletNamingConventions.getEditDefaultsFormSubmitButtonName(baseName));
			stringBuffer.append(TEXT_37);
			stringBuffer.append(BasicPortletNamingConventions.getEditDefaultsFormTextInputName(baseName));
			stringBuffer.append(TEXT_38);
			stringBuffer.append(BasicPortletNamingConventions.getEditDefaultsFormParamName(baseName));
			stringBuffer.append(TEXT_39);
		}
		// The preference constants, including the two error parameter names, are only referenced
		// by the preference blocks that processAction gets on the same flag.
		if( prefHandling ) {
			stringBuffer.append(TEXT_40);
			stringBuffer.append(BasicPortletNamingConventions.getPreferenceSetActionName(baseName));
			stringBuffer.append(TEXT_41);
			stringBuffer.append(BasicPortletNamingConventions.getPreferenceResetActionName(baseName));
			stringBuffer.append(TEXT_42);
			stringBuffer.append(BasicPortletNamingConventions.getPreferenceNameParamName(baseName));
			stringBuffer.append(TEXT_43);
			stringBuffer.append(BasicPortletNamingConventions.getPreferenceValueParamName(baseName));
			stringBuffer.append(TEXT_44);
			stringBuffer.append(BasicPortletNamingConventions.getErrorMessageParamName(baseName));
			stringBuffer.append(TEXT_45);
			stringBuffer.append(BasicPortletNamingConventions.getErrorMessageKeyParamName(baseName));
			stringBuffer.append(TEXT_46);
		}
		if( modes.contains("config") ) {
			stringBuffer.append(TEXT_47);
		}
		if( modes.contains("edit_defaults") ) {
			stringBuffer.append(TEXT_48);
		}
		// Names are upper-cased to make field names, so for the generated class to compile, agents
		// must be distinct ignoring case and form valid identifiers in upper case.
		if(isDeviceSupport){
			stringBuffer.append(TEXT_49);
			for(String userAgent:agentList){
				stringBuffer.append(TEXT_50);
				stringBuffer.append(userAgent.toUpperCase());
				stringBuffer.append(TEXT_51);
				stringBuffer.append(userAgent);
				stringBuffer.append(TEXT_52);
				
			}
		}
		stringBuffer.append(TEXT_53);
		
		if (bpInitEnabled) {
			stringBuffer.append(TEXT_54);
			stringBuffer.append(bpTemplate);
			stringBuffer.append(TEXT_55);
		}

		
		stringBuffer.append(TEXT_56);
		// The session check in doView uses the same condition as getSessionBean, so the generated
		// call always has a method to bind to.
		if( actionHandling || prefHandling ) {
			stringBuffer.append(TEXT_57);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_58);
		}
		// Exactly one of the two lookups is appended, because both declare the local rd that
		// TEXT_61 goes on to use.
		if(isDeviceSupport) {
			stringBuffer.append(TEXT_59);
		}
		if (!isDeviceSupport) {
			stringBuffer.append(TEXT_60);
		}
		stringBuffer.append(TEXT_61);

		// The device lookup in doEdit passes "edit", which getDevicesJsp only handles when its
		// edit branch is written; that branch is written on this same edit-mode test.
		if( modes.contains("edit") ) {
			stringBuffer.append(TEXT_62);
			if( actionHandling || prefHandling ) {
				stringBuffer.append(TEXT_63);
				stringBuffer.append(sessionBeanClass);
				stringBuffer.append(TEXT_64);
			}
			if(isDeviceSupport) {
				stringBuffer.append(TEXT_65);
			}
			if (!isDeviceSupport) {
				stringBuffer.append(TEXT_66);
			}
			stringBuffer.append(TEXT_67);
		}
		// doHelp has no session check, and its device lookup relies on the help branch of
		// getDevicesJsp, which is written on the same help-mode test.
		if( modes.contains("help") ) {
			stringBuffer.append(TEXT_68);
			if(isDeviceSupport) {
				stringBuffer.append(TEXT_69);
			}
			if (!isDeviceSupport) {
				stringBuffer.append(TEXT_70);
			}
			stringBuffer.append(TEXT_71);
		}
	
		boolean config		= modes.contains("config");
		boolean edit_defaults	= modes.contains("edit_defaults");

		// The custom render methods and the doDispatch override that routes to them are written
		// only when at least one custom mode is present; otherwise GenericPortlet's own dispatch
		// is used unchanged.
		if( config || edit_defaults ) {
			if( config ) {
				stringBuffer.append(TEXT_72);
				}
			if( edit_defaults ) {
				stringBuffer.append(TEXT_73);
				}
			stringBuffer.append(TEXT_74);
			if( config ) {
				stringBuffer.append(TEXT_75);
			}
			if( edit_defaults ) {
				stringBuffer.append(TEXT_76);
				if( config ) {
					stringBuffer.append(TEXT_77);
				}
				stringBuffer.append(TEXT_78);
			}
			stringBuffer.append(TEXT_79);
		}
		// processAction is always declared; with no flags or modes set its body is empty.
		stringBuffer.append(TEXT_80);

		if (bpTaskEnabled) {
			stringBuffer.append(TEXT_81);
		}
		
		if( formSample ) {
			stringBuffer.append(TEXT_82);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_83);
		}
		// The bean class name is inserted twice because the reset and set branches each declare
		// their own local sessionBean.
		if( prefHandling ) {
			stringBuffer.append(TEXT_84);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_85);
			if( prefValidate ) {
				stringBuffer.append(TEXT_86);
			}
			stringBuffer.append(TEXT_87);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_88);
		}
		// Each submit block tests its own request parameter, so one action can update several
		// preferences if several submit parameters are present.
		if( modes.contains("edit") ) {
			stringBuffer.append(TEXT_89);
		}
		if( modes.contains("config") ) {
			stringBuffer.append(TEXT_90);
		}
		if( modes.contains("edit_defaults") ) {
			stringBuffer.append(TEXT_91);
		}
		stringBuffer.append(TEXT_92);
		// Gives the five insertions TEXT_93 to TEXT_98 expect, in order: javadoc, return type,
		// local type, cast and constructor.
		if( actionHandling || prefHandling ) {
			stringBuffer.append(TEXT_93);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_94);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_95);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_96);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_97);
			stringBuffer.append(sessionBeanClass);
			stringBuffer.append(TEXT_98);
		}
		stringBuffer.append(TEXT_99);
		// Helper getters follow the flags that emitted their imports and call sites earlier in the
		// output.
		if (bpTaskEnabled) {
			stringBuffer.append(TEXT_100);
		}
		if (bpInitEnabled) {
			stringBuffer.append(TEXT_101);
		}
		// agentList is never empty here, so the generated if condition always holds at least one
		// check.
		if(isDeviceSupport){
			stringBuffer.append(TEXT_102);
			// Build the user agent condition, one contains() check per agent constant
			Iterator<String> i=agentList.iterator();
			// With iPhone and Android selected, the loop writes
			// userAgent.contains(IPOD)||userAgent.contains(IPHONE)||userAgent.contains(ANDROID),
			// naming the constants written earlier rather than literal strings.
			while(i.hasNext()){
				stringBuffer.append(TEXT_103);
				stringBuffer.append(i.next().toUpperCase());
				stringBuffer.append(TEXT_104);
				// The separator goes only between checks, never after the last one, so the
				// condition ends cleanly before TEXT_106 closes it.
				if(i.hasNext()){
					stringBuffer.append(TEXT_105);
				}
			}
			stringBuffer.append(TEXT_106);

			// The view branch is always in TEXT_106; edit and help branches follow the same mode
			// tests as doEdit and doHelp, the only generated callers that pass those mode strings.
			if( modes.contains("edit") ) {
				stringBuffer.append(TEXT_107);

			}
			if( modes.contains("help") ) {
				stringBuffer.append(TEXT_108);

			}
			stringBuffer.append(TEXT_109);
		}
		// Closes the generated class; every section above is complete before this point, so
		// nothing may be appended after these two fragments.
		stringBuffer.append(TEXT_110);
		stringBuffer.append(TEXT_111);

		
		return stringBuffer.toString();
	}
}

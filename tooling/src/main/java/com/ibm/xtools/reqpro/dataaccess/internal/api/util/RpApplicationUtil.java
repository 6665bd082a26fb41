package com.ibm.xtools.reqpro.dataaccess.internal.api.util;

import com.ibm.rjcb.ComException;
import com.ibm.rjcb.GlobalInterfaceCookie;
import com.ibm.xtools.reqpro.dataaccess.internal.DataaccessPlugin;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpLoginRequiredException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.TraceTime;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.misc.IApplicationListener;
import com.ibm.xtools.reqpro.dataaccess.internal.l10n.ReqProDataAccessMessages;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpApplication;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpProject;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRequirement;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro.Application;
import com.ibm.xtools.reqpro.reqpro._Application;
import com.ibm.xtools.reqpro.reqpro._ApplicationProxy;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.reqpro._Properties;
import com.ibm.xtools.reqpro.reqpro._Requirement;
import com.ibm.xtools.reqpro.reqpro._User;
import com.ibm.xtools.reqpro.rqgeneralservices.Files;
import com.ibm.xtools.reqpro.rqgeneralservices.RegUtil;
import com.ibm.xtools.reqpro.rqgeneralservices.RegValue;
import com.ibm.xtools.reqpro.rqgeneralservices._Files;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * The Util class for the application class and root folder entity.
 * 
 */
public class RpApplicationUtil
{

	private static RpApplication rpApplication = null;
	public static GlobalInterfaceCookie reqProServerCookie;
	private static ArrayList applicationListeners = new ArrayList();
	public static final String UNKNOWN_USER = ReqProDataAccessMessages.LoginProject_Unknown_User;
	public static final String REQPROGUIAPP_PROGID = "ReqPro40.GUIApp";

	// map from the project GUID to the cache of _Requirement's
	public static HashMap projectGUIDToCacheReqMap = new HashMap();;

	public RpApplicationUtil()
	{
	}

	public static _Requirement getRequirementFromCache(RpRequirement requirement)
	{
		if (requirement.getProject() == null)
		{
			return null;
		}
		String projGUID = requirement.getProject().getGUID();
		Integer reqKey = new Integer(requirement.getKey());
		HashMap reqCacheMap = (HashMap) projectGUIDToCacheReqMap.get(projGUID);
		if (reqCacheMap == null)
		{
			reqCacheMap = new HashMap();
			projectGUIDToCacheReqMap.put(projGUID, reqCacheMap);
		}
		return (_Requirement) reqCacheMap.get(reqKey);
	}

	public static void addRequirementToCache(_Requirement requirementProxy, RpRequirement requirement)
	{
		if (requirement.getProject() == null)
		{
			return;
		}
		String projGUID = requirement.getProject().getGUID();
		Integer reqKey = new Integer(requirement.getKey());
		HashMap reqCacheMap = (HashMap) projectGUIDToCacheReqMap.get(projGUID);
		if (reqCacheMap == null)
		{
			reqCacheMap = new HashMap();
			projectGUIDToCacheReqMap.put(projGUID, reqCacheMap);
		}
		reqCacheMap.put(reqKey, requirementProxy);
	}

	/**
	 * Gets the current application instance.
	 * 
	 * @return RpApplication, The current application instance, or null if an instance has not
	 *         previously been created.
	 * @throws RpException
	 * @generated NOT
	 */
	public static RpApplication getRpApplication() throws RpException
	{
		if (rpApplication == null)
		{
			try
			{
				Application reqProServer = createReqProServer();
				if (reqProServer != null)
				{
					reqProServerCookie = new GlobalInterfaceCookie(reqProServer);
					rpApplication = ApiFactoryImpl.eINSTANCE.createRpApplication();
				}
			}
			catch (ComException ce)
			{
				throw RpExceptionFactory.getInstance().createRpException(ce);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		return rpApplication;
	}

	/**
	 * Loads the bridge DLLs and creates the ReqPro application server. Any failure is swallowed and
	 * results in a null server.
	 * @return the created server, or null if it could not be created
	 * @throws RpException
	 */
	private static Application createReqProServer() throws RpException
	{
		Application server = null;
		try
		{
			try
			{
				loadRjcbBridges();
				server = new Application();
				if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled())
				{
					DataaccessPlugin.OPTION_DATA_ACCESS.trace("created ReqPro Application server version "
							+ server.getVersion() + " major version "
							+ Integer.toString(server.getVersionMajor()) + " minor version "
							+ Integer.toString(server.getVersionMinor()) + " and rev "
							+ Integer.toString(server.getVersionRev()));
				}
			}
			catch (ComException ce)
			{
				throw RpExceptionFactory.getInstance().createRpReqProNotInstalledException(ce);
			}
			catch (IOException e)
			{
				RuntimeException re = new RuntimeException(e);
			}
		}
		catch (Throwable e)
		{
		}
		return server;
	}

	/**
	 * Loads the bridge *.DLLs from the rjcb_bridges directory of the plug-in.
	 * @throws IOException
	 */
	private static void loadRjcbBridges() throws IOException
	{
		String pluginPath = getPluginLocalPath();
		String dllPath = pluginPath
				+ "rjcb_bridges\\ReqPro\\c++\\ReqProBridge\\Release\\ReqProBridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\MSVBVM60\\c++\\MSVBVM60Bridge\\Release\\MSVBVM60Bridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\scrrun\\c++\\ScrrunBridge\\Release\\ScrrunBridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\RqGeneralServices\\c++\\RqGeneralServicesBridge\\Release\\RqGeneralServicesBridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\RqQueryEngine\\c++\\RqQueryEngineBridge\\Release\\RqQueryEngineBridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\msado20\\c++\\Msado20Bridge\\Release\\Msado20Bridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\RqDataServices\\c++\\RqDataServicesBridge\\Release\\RqDataServicesBridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\ReqProGUIAppWrapper\\c++\\ReqproguiappwrapperBridge\\Release\\ReqproguiappwrapperBridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\RqCallback\\c++\\RqCallbackBridge\\Release\\RqCallbackBridge.dll";
		System.load(dllPath);
		dllPath = pluginPath
				+ "rjcb_bridges\\RqRotServ\\c++\\RqRotServBridge\\Release\\RqRotServBridge.dll";
		System.load(dllPath);
	}

	/**
	 * Gets the current application instance.
	 * @return _Application, The current application instance, or null if an instance has not
	 *         previously been created.
	 * @throws RpException
	 * @throws IOException
	 */
	private static _Application getReqProServer() throws RpException, IOException
	{
		if (getRpApplication() != null)
		{
			_Application server = new _ApplicationProxy(reqProServerCookie.getInterface());
			return server;
		}
		return null;
	}

	private static void closeServer() throws RpException
	{
		try
		{
			_Application server = getReqProServer();
			if (server != null)
			{
				reqProServerCookie = null;
				server.CloseServer();
				rpApplication = null;
			}
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Add the IRM menu items to the ReqPro client.
	 * 
	 * @throws RpException
	 */
	public static void addReqProClientMenus() throws RpException
	{
		try
		{
			String keyPath = "Software\\Rational Software\\RequisitePro\\4.0\\AddIns\\RA Integration - API";
			String relMenuFilePath = "Menu_Files\\RA_IntegrationAPI.mnu";
			String menuFilePath = getPluginLocalPath() + relMenuFilePath;
			RegUtil regUtil = new RegUtil();
			int currentHive = regUtil.getCurrHive();
			String currentPath = regUtil.getCurrPath();
			regUtil.SetCurrHive(-2147483647);
			regUtil.AddKey(keyPath, true);
			int[] setValue =
			{2};
			regUtil.SetCurrPathWithAccess(keyPath, setValue);
			RegValue rv = new RegValue();
			rv.setDataType(1);
			rv.setValueName("MenuFile");
			rv.setValue(menuFilePath);
			regUtil.AddOrUpdateValue(rv);
			rv.setValueName("Active");
			rv.setValue("Yes");
			regUtil.AddOrUpdateValue(rv);
			regUtil.SetCurrHive(currentHive);
			regUtil.SetCurrPath(currentPath);
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static String getPluginLocalPath() throws IOException
	{
		URL installUrl = null;
		String strUrl = "";
		installUrl = Platform.asLocalURL(DataaccessPlugin.getDefault().getBundle().getEntry("/")); //$NON-NLS-1$
		if (installUrl != null)
		{
			strUrl = installUrl.getPath();
			if (strUrl.length() != 0)
			{
				strUrl = strUrl.trim();
				if (strUrl.startsWith("/"))
				{
					strUrl = strUrl.substring(1);
				}
				strUrl = strUrl.replaceAll("/", "\\\\"); //$NON-NLS-1$
			}
		}
		return strUrl;
	}

	/**
	 * Returns true if the ReqPro server is already running or can be created and closed again.
	 * @return returns true if a ReqPro server is available
	 */
	public static synchronized boolean isReqProAvailable()
	{
		if (rpApplication != null)
		{
			return true;
		}

		if (!Platform.getOS().equals(Platform.OS_WIN32))
		{
			return false;
		}

		_Application reqProApplication = null;

		try
		{
			reqProApplication = createReqProServer();

			if (reqProApplication == null)
			{
				return false;
			}

			reqProApplication.CloseServer();

			reqProApplication = null;

			return true;
		}
		catch (Exception e)
		{
			return false;
		}

	}

	/**
	 * Opens the ReqPro Project specified by the given file name.
	 * 
	 * @param fileName - the filename of the ReqPro project
	 * @return The ReqPro Project specified by the given file name.
	 * @throws RpException
	 */
	public static RpProject openProject(String fileName) throws RpException
	{
		TraceTime tt = new TraceTime("openProject for:" + fileName);
		tt.start();
		RpProject project = null;
		project = lookupOpenProjects(fileName);
		if (project == null)
		{
			try
			{
				_Project reqProProject = getReqProServer().RsLogin("", fileName, "",
						"AnyUserID", "", true, false, "");
				project = openProjectByID(reqProProject.getGUID(), new NullProgressMonitor());
			}
			catch (ComException ce)
			{
				throw RpExceptionFactory.getInstance().createRpException(ce);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		tt.stop();
		RpApplication application = getRpApplication();
		if (application == null)
		{
			return project; // should not really happen, but swallow this...
		}
		getRpApplication().getProjects().add(project);
		return project;
	}

	/**
	 * Opens the ReqPro Project specified by the given GUID.
	 * 
	 * @param projectID - the GUID of the ReqPro project to open
	 * @return The ReqPro Project specified by the given GUID.
	 * @throws RpException
	 */
	public static RpProject openProjectByID(String projectID, IProgressMonitor monitor)
			throws RpException
	{
		RpProject project = null;
		_Project reqProProject = getReqProProject(projectID, false);
		if (reqProProject != null)
		{
			TraceTime tt = new TraceTime("openProject for:" + projectID);
			tt.start();
			project = RpProjectUtil.getContents(reqProProject, monitor);
			if (!monitor.isCanceled())
			{
				notifyProjectOpened(project);
			}
			tt.stop();
		}
		return project;
	}

	public static void closeProjectByCancellation(String projectID) throws RpException
	{
		RpProject project = null;
		try
		{
			project = getProjectByGUID(projectID);
			if (project != null)
			{
				closeProject(project, true);
			}
			else
			{
				if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled())
				{
					DataaccessPlugin.OPTION_DATA_ACCESS.trace("BUG! project is null on cancel.");
				}
				_Project reqProProject = getReqProProject(projectID, false);
				reqProProject.CloseProject();
				if (getRpApplication().getProjects().isEmpty())
				{
					closeServer();
				}
			}
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the specified ReqPro project. Also tells the server to shut down if all projects are
	 * closed.
	 * @param project -the RpProject to close.
	 * @param projectOpenCancelled - if true, the listeners are not notified
	 * @throws RpException
	 */
	public static void closeProject(RpProject project, boolean projectOpenCancelled)
			throws RpException
	{
		if (!projectOpenCancelled)
		{
			notifyProjectClosing(project);
		}
		try
		{
			_Project reqProProject = getReqProProject(project.getGUID(), false);
			reqProProject.CloseProject();
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		HashMap reqCache = (HashMap) projectGUIDToCacheReqMap.get(project.getGUID());
		if (reqCache != null)
		{
			reqCache.clear();
			reqCache = null;
		}
		// Remove the project from the list
		getRpApplication().getProjects().remove(project);
		if (getRpApplication().getProjects().isEmpty())
		{
			closeServer();
		}
		if (!projectOpenCancelled)
		{
			notifyProjectClosed(project);
		}
	}

	/**
	 * Logs into a ReqPro project specified by the given file name, the password, the username and
	 * the flag for the first try of login.
	 * 
	 * @param fileName - the filename of the ReqPro project
	 * @param passwd - the user's password
	 * @param username - the user's username
	 * @param firstTry - specifies whether this is th first time a user is trying to login to this
	 *            project.
	 * @return The GUID of the ReqPro Project specified by the given file name.
	 * @throws RpLoginRequiredException
	 * @throws RpException
	 */
	public static String loginProject(String fileName, String passwd, String username,
			boolean firstTry) throws RpLoginRequiredException, RpException
	{
		String projectID = null;
		try
		{
			if (firstTry)
			{
				if (!isSecurityDisabled(fileName))
				{
					throw RpExceptionFactory.getInstance().createRpLoginRequiredException(true);
				}
				else if (isUsernameUnknown(username) || isUsernameMissing(username, fileName))
				{
					throw RpExceptionFactory.getInstance().createRpLoginRequiredException(false);
				}
				// fall through
			}
			_Project reqProProject = getReqProServer().OpenProject(fileName, 1, username, passwd, 0,
					0);
			projectID = reqProProject.getGUID();
		}
		catch (RpException re)
		{
			throw re;
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return projectID;
	}

	/**
	 * @param fileName -the filename of the ReqPro project
	 * @return List - the list of the project users.
	 * @throws RpException
	 */
	public static List getProjectUsers(String fileName) throws RpException
	{
		List users = new ArrayList();
		try
		{
			_Project reqProProject = getReqProServer().RsLogin("", fileName, "", "", "", true, false,
					"");
			for (int index = 1; index <= reqProProject.getUsers().getCount(); index++)
			{
				_User user = reqProProject.getUsers().getItem(new Integer(index), 3);
				if (user.IsActive())
				{
					users.add(user.getFullName());
				}
			}
			reqProProject.CloseProject();
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return users;
	}

	/**
	 * Checks whether the given username is missing from the list of usernames of the given ReqPro
	 * project.
	 * 
	 * @param username - the given ReqPro user's username
	 * @param fileName - the full filename of the ReqPro project
	 * @return boolean, true if username was not found in the list of ReqPro usernames.
	 * @throws RpException
	 */
	private static boolean isUsernameMissing(String username, String fileName) throws RpException
	{
		List users = getProjectUsers(fileName);
		Iterator iter = users.iterator();
		while (iter.hasNext())
		{
			if (username.compareToIgnoreCase((String) iter.next()) == 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the security for the given ReqPro project is disabled.
	 * 
	 * @param fileName - the full filename of the ReqPro project
	 * @return boolean, true if User authentication is set to 'No'.
	 * @throws RpException
	 */
	private static boolean isSecurityDisabled(String fileName) throws RpException
	{
		boolean isDisabled = false;
		try
		{
			_Properties props = getReqProServer().OpenProjectProperties(fileName, 1);
			isDisabled = props.getValue("SecurityEnabled").equalsIgnoreCase("0");
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}

		return isDisabled;

	}

	/**
	 * Checks if the given username is empty or the unknown user.
	 * 
	 * @param username - the given ReqPro user's username
	 * @return boolean, true if username is empty or the unknown user.
	 */
	private static boolean isUsernameUnknown(String username)
	{
		if (username.length() == 0 || username.equalsIgnoreCase(UNKNOWN_USER))
		{
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the given ReqPro project is already opened.
	 * @param fileName - the filename of the ReqPro project
	 * @return The ReqPro Project if it is already opened, otherwise null.
	 * @throws RpException
	 */
	public static RpProject lookupOpenProjects(String fileName) throws RpException
	{
		RpApplication application = getRpApplication();
		if (application == null)
		{
			return null;
		}
		Iterator iter = getRpApplication().getProjects().iterator();
		while (iter.hasNext())
		{
			RpProject projectLocal = (RpProject) iter.next();
			if (areProjectPathsEqual(projectLocal.getPath(), fileName))
			{
				return projectLocal;
			}
		}
		return null;
	}

	/**
	 * Gets the ReqPro project from the given GUID, if the flag is set, refreshes it.
	 * 
	 * @param projectGuid - the GUID of the ReqPro project
	 * @param refreshProject - the flag for project refresh
	 * @return the ReqPro project specified by the given GUID
	 * @throws RpException
	 */
	private static _Project getReqProProject(String projectGuid, boolean refreshProject)
			throws RpException
	{
		_Project reqProProject = null;
		try
		{
			_Application reqProServer = getReqProServer();
			reqProProject = reqProServer.getProject(projectGuid, 3);
			if (refreshProject)
			{
				reqProProject.Refresh(true);
			}
		}
		catch (RpException re)
		{
			throw re;
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return reqProProject;
	}

	public static _Project getReqProProject(RpProject project) throws RpException
	{
		return getReqProProject(project.getGUID(), true);
	}

	public static _Project getReqProProject(RpProject project, boolean refreshProject)
			throws RpException
	{
		return getReqProProject(project.getGUID(), refreshProject);
	}

	/**
	 * Checks whether the given project paths are equal.
	 * @param path1
	 * @param path2
	 * @return boolean - true if the given paths are equal.
	 * @throws RpException
	 */
	public static boolean areProjectPathsEqual(String path1, String path2) throws RpException
	{
		if (path1.equalsIgnoreCase(path2))
		{
			return true;
		}
		if (path1.length() == 0 || path2.length() == 0)
		{
			return false;
		}
		try
		{
			_Files fileUtils = new Files();
			if (fileUtils.TranslatePathToUNC(path1).equalsIgnoreCase(
					fileUtils.TranslatePathToUNC(path2)) == false)
			{
				return false;
			}
			return true;
		}
		catch (ComException ce)
		{
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the specified requirement across all opened projects - used for the viewer.
	 * <li>The data part of the URI (after '?') is ignored when matching
	 * @return RpRequirement, the specified requirement if one was found by a search, otherwise null
	 */
	public static RpRequirement findRequirement(String uri) throws RpException
	{
		// trace how long the search takes if the trace option is set.
		boolean ignoreDataPart = true;
		TraceTime tt = new TraceTime("findRequirement");
		tt.start();
		if (uri != null && !uri.equals(""))
		{
			if (ignoreDataPart)
			{
				uri = removeUriDataPart(uri);
			}
			RpApplication application = null;
			try
			{
				application = getRpApplication();
			}
			finally
			{
				if (application == null)
				{
					return null;
				}
			}
			List projects = application.getProjects();
			// linear search across all projects and all requirements
			Iterator i = projects.iterator();
			while (i.hasNext())
			{
				RpProject project = (RpProject) i.next();
				RpRequirement requirement = findRequirement(project, uri, ignoreDataPart);
				if (requirement != null)
				{
					tt.stop();
					return requirement;
				}
			}
		}
		return null;
	}

	private static final char URI_DATA_SEPARATOR = '?';

	/**
	 * removes the data part of a URI
	 * @param uri
	 * @return the URI without the part starting at the data separator
	 */
	private static String removeUriDataPart(String uri)
	{
		int separatorPos = uri.indexOf(URI_DATA_SEPARATOR);
		if (separatorPos != -1)
		{
			uri = uri.substring(0, separatorPos);
		}
		return uri;
	}

	/**
	 * Returns the RpRequirement corresponding to the given URL.
	 * @param uri - the given URL.
	 * @return RpRequirement, null if the correspondent requirement doesn't exist or the search
	 *         failed.
	 */
	public static RpRequirement findRequirementExt(String uri)
	{
		try
		{
			return findRequirement(uri);
		}
		catch (RpException e)
		{
			return null;
		}
	}

	/**
	 * Returns the RpRequirement list corresponding to the given URL.
	 * @param uri - the given URL.
	 * @return RpRequirement list, empty if the correspondent requirement doesn't exist.
	 * @throws RpException
	 */
	public static List findRequirements(String uri) throws RpException
	{
		// trace how long the search takes if the trace option is set.
		boolean ignoreDataPart = true;
		TraceTime tt = new TraceTime("findRequirement");
		tt.start();
		ArrayList requirements = new ArrayList();
		if (uri != null && !uri.equals(""))
		{
			if (ignoreDataPart)
			{
				uri = removeUriDataPart(uri);
			}
			RpApplication application = getRpApplication();
			if (application == null)
			{
				return requirements;
			}
			List projects = application.getProjects();
			// linear search across all projects and all requirements
			Iterator i = projects.iterator();
			while (i.hasNext())
			{
				RpProject project = (RpProject) i.next();
				requirements.addAll(findRequirements(project, uri, ignoreDataPart));
			}
			tt.stop();
			return requirements;
		}
		return requirements;
	}

	/**
	 * Return the requirement of the specified project that has the specified URL
	 * @param project - the project to find the requirement in
	 * @param uri - the URL to match
	 * @param ignoreDataPart - if true, ignore URL query part
	 * @return RpRequirement - The specified requirement with the specified URL - null if no match
	 *         could be found
	 */
	private static RpRequirement findRequirement(RpProject project, String uri,
			boolean ignoreDataPart)
	{
		Iterator i = project.getRequirementMap().values().iterator();
		while (i.hasNext())
		{
			RpRequirement requirement = (RpRequirement) i.next();
			String associatedElementUri = requirement.getAssociatedElementURL();
			if (associatedElementUri != null)
			{
				if (ignoreDataPart)
				{
					if (removeUriDataPart(associatedElementUri).equals(uri))
					{
						return requirement;
					}
				}
				else if (associatedElementUri.equals(uri))
				{
					return requirement;
				}
			}
		}
		return null;
	}

	/**
	 * Return the requirements of the specified project that has the specified URL
	 * @param project - the project to find the requirement in
	 * @param uri - the URL to match
	 * @param ignoreDataPart - if true, ignore URL query part
	 * @return RpRequirement list, empty if the correspondent requirement doesn't exist.
	 */
	private static List findRequirements(RpProject project, String uri, boolean ignoreDataPart)
	{
		ArrayList requirements = new ArrayList();
		Iterator i = project.getRequirementMap().values().iterator();
		while (i.hasNext())
		{
			RpRequirement requirement = (RpRequirement) i.next();
			String associatedElementUri = requirement.getAssociatedElementURL();
			if (associatedElementUri != null)
			{
				if (ignoreDataPart)
				{
					if (removeUriDataPart(associatedElementUri).equals(uri))
					{
						requirements.add(requirement);
					}
				}
				else if (associatedElementUri.equals(uri))
				{
					requirements.add(requirement);
				}
			}
		}
		return requirements;
	}

	/**
	 * Adds an IApplicationListener to this RpApplication.
	 * @param listener - the listener to register
	 */
	public static void addApplicationListener(IApplicationListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException();
		}
		if (applicationListeners.contains(listener) == false)
		{
			applicationListeners.add(listener);
		}
	}

	/**
	 * Removes the specified IApplicationListener from this RpApplication.
	 * @param listener - the listener to remove
	 */
	public static void removeApplicationListener(IApplicationListener listener)
	{
		if (applicationListeners.contains(listener) == true)
		{
			applicationListeners.remove(listener);
		}
	}

	public static void notifyProjectRefreshed(final RpProject project, final int refreshStatus)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				IApplicationListener[] listenerCopy = (IApplicationListener[]) applicationListeners
						.toArray(new IApplicationListener[0]);
				for (int i = 0; i < listenerCopy.length; i++)
				{
					listenerCopy[i].projectRefreshed(project, refreshStatus);
				}
			}
		});
	}

	public static void notifyProjectRefreshing(final RpProject project)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				IApplicationListener[] listenerCopy = (IApplicationListener[]) applicationListeners
						.toArray(new IApplicationListener[0]);
				for (int i = 0; i < listenerCopy.length; i++)
				{
					listenerCopy[i].projectRefreshing(project);
				}
			}
		});
	}

	/**
	 * Notifies the added IApplicationListeners of an project opened.
	 * @param project The project of the notification.
	 */
	private static void notifyProjectOpened(final RpProject project)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				IApplicationListener[] listenerCopy = (IApplicationListener[]) applicationListeners
						.toArray(new IApplicationListener[0]);
				for (int i = 0; i < listenerCopy.length; i++)
				{
					listenerCopy[i].projectOpened(project);
				}
			}
		});
	}

	/**
	 * Notifies the added IApplicationListeners of an project closing.
	 * @param project The project of the notification.
	 */
	private static void notifyProjectClosing(RpProject project)
	{
		IApplicationListener[] listenerCopy = (IApplicationListener[]) applicationListeners
				.toArray(new IApplicationListener[0]);
		for (int i = 0; i < listenerCopy.length; i++)
		{
			listenerCopy[i].projectClosing(project);
		}
	}

	/**
	 * Notifies the added IApplicationListeners of an project closed.
	 * @param project The project of the notification.
	 */
	private static void notifyProjectClosed(RpProject project)
	{
		IApplicationListener[] listenerCopy = (IApplicationListener[]) applicationListeners
				.toArray(new IApplicationListener[0]);
		for (int i = 0; i < listenerCopy.length; i++)
		{
			listenerCopy[i].projectClosed(project);
		}
	}

	/**
	 * 
	 * Retrieves the ReqPro Project as an RpProject type with the given GUID.
	 * 
	 * @param guid the ReqPro project id
	 * @return the RpProject as an RpProject type with the given GUID.
	 * @throws RpException
	 */
	public static RpProject getProjectByGUID(String guid) throws RpException
	{
		RpApplication application = getRpApplication();
		if (application == null)
		{
			return null;
		}
		Iterator Iter = getRpApplication().getProjects().iterator();
		while (Iter.hasNext())
		{
			RpProject rpProject = (RpProject) Iter.next();
			if (rpProject.getGUID().compareToIgnoreCase(guid) == 0)
			{
				return rpProject;
			}
		}
		return null;
	}

	/**
	 * Returns true if the given project id is valid i.e. != -1, else returns false
	 * @param projectID - the ReqPro project id
	 * @return boolean - true if the given project id is valid.
	 */
	public static boolean isValidProjectID(int projectID)
	{
		if (projectID == -1)
		{
			return false;
		}
		return true;
	}
}

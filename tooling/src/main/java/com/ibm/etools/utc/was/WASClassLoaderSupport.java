/*
 * Connects to the application server's management interface, records each installed application
 * with its modules and their class loader chains, and builds a composite class loader from them
 * that becomes the delegate of the UTC class loader. Apart from status, all state is static and
 * shared by every instance: the two application lists, the cached tree roots, the connection
 * settings and the feature-pack flag. initialize() fills the lists once. refresh() and
 * initialize(appName, moduleName) clear the lists first so they reload, and the second also moves
 * the chosen application and module to the front. The two tree methods then render the lists as
 * nodes whose links carry up, down, set and add actions.
 */
package com.ibm.etools.utc.was;

import com.ibm.etools.utc.ITreeNode;
import com.ibm.etools.utc.Resource;
import com.ibm.etools.utc.StaticTreeNode;
import com.ibm.etools.utc.TreeAction;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.UTCClassLoader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

public class WASClassLoaderSupport {
	/**
	 * Applications whose modules feed the composite class loader. Null until initialize() runs,
	 * and non-null afterwards even when the connection fails, which stops initialize() from
	 * retrying.
	 */
	protected static List onClasspathApps;
	/**
	 * Applications matched by ignoreApps; the off-classpath tree shows them with an add action
	 * instead of arrows.
	 */
	protected static List offClasspathApps;
	
	/**
	 * Lowercase names. An installed application goes off the classpath when its lowercased name
	 * equals one of these exactly.
	 */
	private static String[] ignoreApps = new String[]{
	   	 "managementejb",
	   	 "defaultapplication",
		 "schedulercalendars",
		 "ivtapp",
		 "query",
		 "adminconsole",
		 "ibmutc",
		 "filetransfer",
	 	 "universal ejb test client",
	 	 "universal test client",
	 	 "samplesgallery",
	 	 "plantsbywebsphere"
	};
	
	/**
	 * Matched the same way as ignoreApps, by hideApp. It lacks the first entry and the last two
	 * entries of ignoreApps.
	 */
	private static String[] hideApps = new String[]{
	   	 "defaultapplication",
		 "schedulercalendars",
		 "ivtapp",
		 "query",
		 "adminconsole",
		 "ibmutc",
		 "filetransfer",
	 	 "universal ejb test client",
	 	 "universal test client"
	};
	/**
	 * Cached tree roots, built lazily by the tree getters and set to null whenever the lists are
	 * reloaded, so the next call rebuilds them.
	 */
	protected static StaticTreeNode onClasspathRoot;
	protected static StaticTreeNode offClasspathRoot;
	/**
	 * True only after a full successful load in initialize(). Cleared at the start of each reload.
	 */
	public static boolean loaded;
	
	/**
	 * Connection settings read by the management agent on the next load. Changing them does not
	 * reconnect until the lists are cleared.
	 */
	protected static int adminPort = 8880;
	protected static String adminConnectionType = "SOAP";
	protected static String user = "";
	protected static String password = "";
	/**
	 * Only ever set to true, by initialize(), so it persists across reloads.
	 */
	protected static boolean isEJB30FeP = false;

	public static boolean isEJB30FeP(){
		return isEJB30FeP;
	}


	/**
	 * Per instance, unlike all other state here. refresh() clears it.
	 */
	protected String status = "";	
	
	protected static javax.servlet.ServletContext servletContext;
	
	/**
	 * Returns false when the server info lacks "websphere", true when it has it but lacks "/5",
	 * and otherwise false: ".../6.1" gives true and ".../5.1" gives false. Reads the passed
	 * context, not the stored one.
	 */
	public static boolean isNotWebSphereV5(javax.servlet.ServletContext context){
		UTC.log("isWebSphereV5: " + context.getServerInfo());
		if(context.getServerInfo().toLowerCase().indexOf("websphere") < 0)
			return false;
		if(context.getServerInfo().toLowerCase().indexOf("/5") < 0)
			return true;
		return false;
	}

	/**
	 * Cached Module class, filled on first use in setCompositeClassloader.
	 */
	static Class moduleClass;
	
	/**
	 * Case-insensitive substring tests on the stored context's server info. Returns false until
	 * setServletContext has been called. Needs both "websphere" and "6.0", so a "6.1" string gives
	 * false.
	 */
	public static boolean isWebSphereV6(){
		if(servletContext == null)return false;
		UTC.log("isWebSphereV6: " + servletContext.getServerInfo());
		if(servletContext.getServerInfo().toLowerCase().indexOf("websphere") < 0)
			return false;
		if(servletContext.getServerInfo().toLowerCase().indexOf("6.0") < 0)
			return false;
		UTC.log("isWebSphereV6 = true");
		return true;
	}
	
	public static boolean isWebSphereV7(){
		if(servletContext == null)return false;
		UTC.log("isWebSphereV7: " + servletContext.getServerInfo());
		if(servletContext.getServerInfo().toLowerCase().indexOf("websphere") < 0)
			return false;
		if(servletContext.getServerInfo().toLowerCase().indexOf("7.0") < 0)
			return false;
		UTC.log("isWebSphereV7 = true");
		return true;
	}
	
	/**
	 * Like isWebSphereV6 but matches "6.1". initialize() uses it to decide whether to look for the
	 * feature-pack property.
	 */
	public static boolean isWebSphereV61(){
		if(servletContext == null)return false;
		UTC.log("isWebSphereV61: " + servletContext.getServerInfo());
		if(servletContext.getServerInfo().toLowerCase().indexOf("websphere") < 0)
			return false;
		if(servletContext.getServerInfo().toLowerCase().indexOf("6.1") < 0)
			return false;
		UTC.log("isWebSphereV61 = true");
		return true;
	}

	public static void setAdminPort(int newAdminPort){
		adminPort = newAdminPort;
	}
	
	public static void setAdminConnectionType(String newAdminConnType){
		adminConnectionType = newAdminConnType;
	}
	
	/**
	 * Builds a fresh composite loader over the modules of the on-classpath applications, parented
	 * to the loader that loaded Module. It is installed as the UTC class loader's delegate,
	 * replacing any earlier one.
	 */
	protected static void setCompositeClassloader(){
		List modules = WASClassLoaderServlet.getModules(onClasspathApps);
		UTC.log("Default composite classloader set. modules=" + modules.size());
		WASCompositeClassLoader cl = new WASCompositeClassLoader(((moduleClass == null) ? (moduleClass = WASClassLoaderSupport.classForName("com.ibm.etools.utc.was.Module")) : moduleClass).getClassLoader(), modules);
		try{
			// One throwaway lookup runs through every module loader before installation. Its
			// outcome, including ClassNotFoundException, is ignored.
			cl.loadClass("xxx");
		}
		catch(Exception ex){}
		UTCClassLoader.getClassLoader().setDelegate(cl);		
	}

	private static final String WAS61_EJB30_FEATUREPACK = "com.ibm.websphere.EJB3FeaturePackProductVersion";
	
	public static void initialize(String appName, String moduleName){
		// Returns early only when the on-classpath list is non-empty and holds an application
		// named appName. Otherwise all cached data is thrown away and reloaded from the server.
		if(onClasspathApps != null){
			if(onClasspathApps.size() > 0){
				if(getApplication(onClasspathApps, appName) != null)
					return;
			}
		}
		UTC.log("initialize: " + appName + " " + moduleName);
		loaded = false;	
		onClasspathApps = null;
		offClasspathApps = null;
		initialize();
		List appsOn = getApplicationsOnClasspath();
		Application application = getApplication(appsOn, appName);
		Module module = getModule(application, moduleName);
		// Moves the application to index 0 by swapping it with the current first entry, not by
		// shifting: with [A, B, C] and appName C the list becomes [C, B, A]. An index of 0 needs
		// no move.
		if(application != null){
			int appIndex = appsOn.indexOf(application);
			if(appIndex > 0){
				Object temp = appsOn.get(0);
				appsOn.set(0, application);
				appsOn.set(appIndex, temp);
			}
			// The module is swapped to the front of its application's list the same way.
			// getModuleIndex finds it, because it compares names just as getModule did.
			if(module != null) {
				List modules = application.modules;
				int moduleIndex = getModuleIndex(modules, moduleName);
				if(moduleIndex > 0){
					Object temp = modules.get(0);
					modules.set(0, module);
					modules.set(moduleIndex, temp);
				}			
			}
		}
		// Rebuilt after the swaps so the new order reaches the composite loader. The tree roots
		// are dropped so the next tree request shows it too.
		setCompositeClassloader();
		onClasspathRoot = null;
		offClasspathRoot = null;
	}
	
	/**
	 * Loads only when onClasspathApps is null. The lists are created before connecting, so after a
	 * failure they stay non-null, possibly partly filled. Further calls then return at once until
	 * refresh() or initialize(appName, moduleName) clears them.
	 */
	public static void initialize(){
		if(onClasspathApps != null)
			return;
		UTC.log("Initializing WAS ClassLoader support... please wait");
		long time = System.currentTimeMillis();
		UTC.log("Connecting");
		WebSphereJMXAgent agent = null;
		try{
			onClasspathApps = new ArrayList();
			offClasspathApps = new ArrayList();
			agent = new WebSphereJMXAgent(adminPort, adminConnectionType);
			agent.connect();
			agent.createAppManagement();
			UTC.log("Connected: " + (System.currentTimeMillis() - time));
			Iterator iterator = agent.getInstalledAppNames().iterator();
			while(iterator.hasNext()){
				String appName = (String)iterator.next();

				Application app = new Application();
				app.name = appName;
				// Every application lands in exactly one of the two lists, and its modules are
				// read and parsed either way.
				if(ignoreApp(appName)){
					offClasspathApps.add(app);
				}
				else{
					onClasspathApps.add(app);
				}
				Iterator iterator2 = agent.getContainedModuleNames(app).iterator();
				while(iterator2.hasNext()){				
					String moduleName = (String)iterator2.next();
					Module module = new Module();
					module.name = moduleName;
					app.modules.add(module);
					String info = agent.getClassloaderInfo(app, module);
					// Modules without class loader info are still listed, just not parsed.
					if(info != null){
						parse(info, module);
					}
				}
			}	
			
			if(isWebSphereV61()){
				UTC.log("looking for EJB30_FP...");
				if(agent.getMetadataProperty(WAS61_EJB30_FEATUREPACK) != null){
					UTC.log("WAS61_EJB30_FEATUREPACK=true");
					isEJB30FeP = true;
				}
			}
			UTC.log("Disconnecting: " + (System.currentTimeMillis() - time));
			loaded = true;
			// Reached only if every step above succeeded. On an exception, loaded stays false and
			// no new composite loader is installed.
			setCompositeClassloader();
		}
		catch(Exception ex){
			UTC.log("Error in JMX connection", ex);
		}
		finally{
			// Disconnect failures are swallowed so they do not replace the outcome of the load.
			try{
				agent.disconnect();
			}catch(Exception ex){
			}
		}
	}	

	/**
	 * Null names count as ignored. Matching lowercases the name but not the entries, which works
	 * because every entry is already lowercase: "AdminConsole" matches, while "adminconsole " with
	 * a trailing space does not.
	 */
	protected static boolean ignoreApp(String appName){
		if(appName == null)
			return true;
		for(int i = 0, size = ignoreApps.length; i < size; i++ ){
			if(ignoreApps[i].equals(appName.toLowerCase()))
				return true;
		}
		return false;
	}
	
	
	/**
	 * Same rules as ignoreApp, checked against hideApps.
	 */
	protected static boolean hideApp(String appName){
		if(appName == null)
			return true;
		for(int i = 0, size = hideApps.length; i < size; i++ ){
			if(hideApps[i].equals(appName.toLowerCase()))
				return true;
		}
		return false;
	}
	
	/**
	 * Expects a root whose "classloader" children each hold "depth", "delegation-mode",
	 * "implementation-class" and any number of "module" and "path" elements. Entries become
	 * ClassLoaderInfo objects in document order and are appended to the module's chain.
	 */
	protected static void parse(String xml, Module module){
		UTC.log(" Parsing " + module.name);
		ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
		IMemento memento = XMLMemento.loadMemento(bais);
		IMemento[] children = memento.getChildren("classloader");
		if(children != null){
			int size = children.length;
			ClassLoaderInfo parent = null;
			IMemento child = null;
			IMemento[] children2 = null;
			for(int i = 0; i < size; i++){
				ClassLoaderInfo info = new ClassLoaderInfo();
				child = children[i];
				String text = child.getChild("depth").getValue();
				// A non-numeric depth is ignored and leaves the depth unset.
				try{
					info.setDepth(Integer.parseInt(text));
				}
				catch(Exception ex){
				}
				// Delegation mode is set only for a case-insensitive "true". A missing element or
				// any other text leaves it unset.
				try{
					text = child.getChild("delegation-mode").getValue();
					if("true".equals(text.toLowerCase()))
						info.setDelegationMode(true);
				}
				catch(Exception ex){
				}
				info.setImplClass(child.getChild("implementation-class").getValue());
				children2 = child.getChildren("module");
				if(children2 != null){
					int size2 = children2.length;
					String[] m = new String[size2];
					for(int j = 0; j < size2; j++){
						IMemento child2 = children2[j];
						m[j] = child2.getValue();
					}
					info.setModules(m);
				}
				children2 = child.getChildren("path");
				if(children2 != null){
					int size2 = children2.length;
					String[] p = new String[size2];
					for(int j = 0; j < size2; j++){
						IMemento child2 = children2[j];
						p[j] = child2.getValue();
					}
					info.setPaths(p);
				}
				// getClassLoaderInfo may return a different instance from the one just filled.
				// Only the returned one is linked and stored.
				info = ClassLoaderInfo.getClassLoaderInfo(info);
				// Each entry's parent is the entry before it. For three entries X, Y and Z, Y's
				// parent is X and Z's is Y, while X gets no parent from here.
				if(parent != null)
					info.setParent(parent);
				parent = info;
				module.clInfo.add(info);
			}
		}
	}
	
	public void cacheTree(){
		initialize();	
	}

	/**
	 * Needs the lists loaded first, since it reads onClasspathApps directly. The result is cached
	 * until resetTree, refresh or initialize(appName, moduleName) nulls it.
	 */
	public ITreeNode getClasspathTreeRoot(){
		if(onClasspathRoot == null){
			onClasspathRoot = new StaticTreeNode("wasCPRoot", "WAS CP Root", null);
			onClasspathRoot.setExpanded(true);
			int size = onClasspathApps.size();
			for(int i = 0; i < size; i++ ){
				Application app = (Application)onClasspathApps.get(i);				
				String appName = app.name;
				TreeAction up = null;
				// Arrows depend on position. With three applications, the first gets only down,
				// the middle gets both, and the last gets up plus a remove icon whose link still
				// sends action=down.
				if(i > 0)
					up = new TreeAction("/UTC/unsecure/images/up2.gif", "/UTC/classloader?app=" + appName + "&action=up", "details");
				TreeAction down = null;
				if(i < size - 1)
					down = new TreeAction("/UTC/unsecure/images/down2.gif", "/UTC/classloader?app=" + appName + "&action=down", "details");
				else
					down = new TreeAction("/UTC/unsecure/images/tree_action_remove.gif", "/UTC/classloader?app=" + appName + "&action=down", "details");
				String image = "/UTC/unsecure/images/ear.gif";
				if(app.error)
					image = "/UTC/unsecure/images/error.gif"; 
				StaticTreeNode appNode = new StaticTreeNode(appName, appName, new TreeAction(image, null, null), up, down); 
				onClasspathRoot.addChild(appNode);
				int size2 = app.modules.size();
				for(int j = 0; j < size2; j++){
					Module module = (Module)app.modules.get(j);
					String moduleName = module.name;
					// Clicking a module sends action=set. Unlike applications, the last module
					// gets no down action at all.
					String action = "/UTC/classloader?app=" + appName + "&module=" + moduleName + "&action=set";
					up = null;
					if(j > 0)
						up = new TreeAction("/UTC/unsecure/images/up2.gif", "/UTC/classloader?app=" + appName + "&module=" + moduleName + "&action=up", "details");
					down = null;
					if(j < size2 - 1)
						down = new TreeAction("/UTC/unsecure/images/down2.gif", "/UTC/classloader?app=" + appName + "&module=" + moduleName + "&action=down", "details");
					image = "/UTC/unsecure/images/module.gif";
					if(module.error)
						image = "/UTC/unsecure/images/error.gif"; 
					StaticTreeNode moduleNode = new StaticTreeNode(moduleName, moduleName, new TreeAction(image, action, "details"), up, down); 
					appNode.addChild(moduleNode);
				}
			}
			// An empty list yields a single placeholder node, so the root always has a child.
			if(!onClasspathRoot.hasChildren()){	
				StaticTreeNode emptyNode = new StaticTreeNode("empty", Resource.getString("wasClassloadingNoApps"), new TreeAction("/UTC/unsecure/images/node.gif", null, null)); 
				onClasspathRoot.addChild(emptyNode);			
			}
		}
		return onClasspathRoot;
	}

	/**
	 * Cached the same way as the classpath tree. Each off-classpath application gets an add action
	 * and no up or down arrows.
	 */
	public ITreeNode getOffClasspathTreeRoot(){
		if(offClasspathRoot == null){
			offClasspathRoot = new StaticTreeNode("wasOffCPRoot", "WAS Off CP Root", null);
			offClasspathRoot.setExpanded(true);
			int size = offClasspathApps.size();
			for(int i = 0; i < size; i++ ){
				Application app = (Application)offClasspathApps.get(i);				
				String appName = app.name;
				TreeAction add = new TreeAction("/UTC/unsecure/images/tree_action_work.gif", "/UTC/classloader?app=" + appName + "&action=add", "details"); 
				String image = "/UTC/unsecure/images/ear.gif";
				if(app.error)
					image = "/UTC/unsecure/images/error.gif"; 
				StaticTreeNode appNode = new StaticTreeNode(appName, appName, new TreeAction(image, null, null), add, null); 
				offClasspathRoot.addChild(appNode);
			}
			if(!offClasspathRoot.hasChildren()){	
				StaticTreeNode emptyNode = new StaticTreeNode("empty", Resource.getString("wasClassloadingNoApps"), new TreeAction("/UTC/unsecure/images/node.gif", null, null)); 
				offClasspathRoot.addChild(emptyNode);
			}
		}
		return offClasspathRoot;		
	}
	
	protected void resetTree(){
		onClasspathRoot = null;
		offClasspathRoot = null;		
	}

	/**
	 * Drops all cached data and the status, then reloads at once. If that load fails, the lists
	 * may be empty or partial and loaded stays false.
	 */
	public void refresh(){
		loaded = false;	
		onClasspathApps = null;
		offClasspathApps = null;
		resetTree();
		status = "";
		initialize();
	}

	public static List getApplicationsOnClasspath(){
		return onClasspathApps;
	}

	public static List getApplicationsNotOnClasspath(){
		return offClasspathApps;
	}

	public String getStatus(){
		return status;
	}
	
	public void setStatus(String newStatus){
		status = newStatus;
	}
	
	/**
	 * Returns the first application whose name equals appName exactly (case-sensitive), or null.
	 * apps must not be null.
	 */
	protected static Application getApplication(List apps, String appName){
		Iterator iterator = apps.iterator();
		while(iterator.hasNext()){
			Application app = (Application)iterator.next();
			if(app.name.equals(appName))
				return app;
		}
		return null;		
	}

	protected static Module getModule(Application app, String moduleName){
		if(app == null)
			return null;
		Iterator iterator = app.modules.iterator();
		while(iterator.hasNext()){
			Module module = (Module)iterator.next();
			if(module.name.equals(moduleName))
				return module;
		}
		return null;		
	}

	/**
	 * Zero-based position of the first module with that name, or -1 when none matches.
	 */
	protected static int getModuleIndex(List modules, String moduleName){
		Iterator iterator = modules.iterator();
		int i = 0;
		while(iterator.hasNext()){
			Module module = (Module)iterator.next();
			if(module.name.equals(moduleName))
				return i;
			i++;
		}
		return -1;		
	}

	public static String getUser(){
		return user;
	}

	public static String getPassword(){
		return password;
	}

	public static void setUser(String newUser){
		user = newUser;
	}

	public static void setPassword(String newPassword){
		password = newPassword;
	}

	public static String getAdminConnectionType(){
		return adminConnectionType;
	}

	public static void setServletContext(javax.servlet.ServletContext context){
		servletContext = context;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping it
	 * as the cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}

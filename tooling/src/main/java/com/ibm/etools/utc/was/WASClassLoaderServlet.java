/*
 * Serves the class-loader page. POST reads "user" and "password" from a multipart form into static
 * settings on WASClassLoaderSupport and refreshes. GET runs one action named by the "action"
 * parameter on the application and module named by "app" and "module": set the UTC delegate
 * loader, move up or down, refresh, engage the composite loader, or add an application. Both
 * handlers need a WASClassLoaderSupport in the session attribute "wasSupport" and forward to
 * /secure/details.jsp.
 */
package com.ibm.etools.utc.was;

import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.UTCClassLoader;
import com.ibm.etools.utc.servlet.UTCServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Main WAS ClassLoader servlet
 */
public class WASClassLoaderServlet extends UTCServlet {
	private static final long serialVersionUID = 1L;

	protected String[] getRequiredObjects() {
		return new String[0];
	}
	
	/**
	 * Set the server userid and password and refresh.
	 * 
	 * @param request the servlet's request information
	 * @param response the servlet's response information
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Returns at once when isSessionInvalid reports true, before the session attribute is
		// read.
		if (isSessionInvalid(request, response))
			return;

		UTC.log("Setting server userid & password");
		
		WASClassLoaderSupport wasSupport = (WASClassLoaderSupport) request.getSession().getAttribute("wasSupport");
		
		// get parms
		Properties form = parseMultipartForm(request);
		
		String user = form.getProperty("user");
		String password = form.getProperty("password");

		// The credentials are stored through static setters, and refresh runs only after both are
		// set.
		WASClassLoaderSupport.setUser(user);
		WASClassLoaderSupport.setPassword(password);
		wasSupport.refresh();

		forward(request, response, "/secure/details.jsp");
	}

	/**
	 * Setup a Module or Application's classloader.
	 * 
	 * @param request the servlet's request information
	 * @param response the servlet's response information
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		if (isSessionInvalid(request, response))
			return;

		UTC.log("Setting classloader");
		
		String appName = request.getParameter("app");
		String moduleName = request.getParameter("module");
		String action = request.getParameter("action");
		
		WASClassLoaderSupport wasSupport = (WASClassLoaderSupport) request.getSession().getAttribute("wasSupport");
		// Moves below swap or transfer entries directly in these returned lists.
		List appsOn = WASClassLoaderSupport.getApplicationsOnClasspath();
		List appsOff = WASClassLoaderSupport.getApplicationsNotOnClasspath();
		Application application = WASClassLoaderSupport.getApplication(appsOn, appName);
		Module module = WASClassLoaderSupport.getModule(application, moduleName);

		if ("set".equals(action)) {
			// set the classloader
			// this code forces the classloader to be loaded
			try {
				// Asking for a class named "xxx" forces the loader to be built; that failure, and
				// the NullPointerException when module is null, are swallowed, which is why the
				// null check comes afterwards.
				ClassLoader cl = module.getClassLoader();
				cl.loadClass("xxx");
			} catch (Exception e) { }
			
			if (module == null)
				wasSupport.setStatus("Module not found");
			else {
				// The module's loader is cached by then, so the same instance built above becomes
				// the delegate.
				UTCClassLoader.getClassLoader().setDelegate(module.getClassLoader());
				wasSupport.setStatus("Classloader set for " + moduleName);
			}
		} else if ("up".equals(action)) {
			Object temp;
			// With no module, the application swaps with the one before it, e.g. [A,B,C] moving B
			// gives [B,A,C]; an index of 0 leaves the list unchanged.
			if (module == null) {
				int appIndex = appsOn.indexOf(application);
				if (appIndex > 0) {
					temp = appsOn.get(appIndex - 1);
					appsOn.set(appIndex -1, application);
					appsOn.set(appIndex, temp);
				}
				wasSupport.setStatus("Application moved");
			} else {
				List modules = application.modules;
				int moduleIndex = WASClassLoaderSupport.getModuleIndex(modules, moduleName);
				// Only an index above zero swaps, so the first module stays in place.
				if (moduleIndex > 0) {
					temp = modules.get(moduleIndex - 1);
					modules.set(moduleIndex - 1, module);
					modules.set(moduleIndex, temp);
				}
				wasSupport.setStatus("Module moved");
			}
			// reset the tree so that it is up to date
			wasSupport.resetTree();
		} else if ("down".equals(action)) {
			Object temp;
			int appIndex = appsOn.indexOf(application);
			if (module == null) {
				// The last application moving down leaves the classpath list and goes to the end
				// of the off list, e.g. on [A,B] moving B leaves on [A] and B off.
				if (appIndex == appsOn.size() - 1) {
					appsOn.remove(application);
					appsOff.add(application);
				} else {
					temp = appsOn.get(appIndex + 1);
					appsOn.set(appIndex + 1, application);
					appsOn.set(appIndex, temp);
				}
				wasSupport.setStatus("Application moved");
			} else {
				List modules = application.modules;
				int moduleIndex = WASClassLoaderSupport.getModuleIndex(modules, moduleName);
				// Swaps only when a following module exists, so the last module stays in place.
				if (moduleIndex >= 0 && moduleIndex < modules.size() - 1) {
					temp = modules.get(moduleIndex + 1);
					modules.set(moduleIndex + 1, module);
					modules.set(moduleIndex, temp);
				}
				wasSupport.setStatus("Module moved");
			}
			// reset the tree so that it is up to date
			wasSupport.resetTree();
		} else if ("refresh".equals(action)) {
			wasSupport.refresh();
		} else if ("engage".equals(action)) {
			WASClassLoaderSupport.setCompositeClassloader();
			wasSupport.setStatus("Composite classloader set");
		} else if ("add".equals(action)) {
			// move an application onto the classpath
			application = WASClassLoaderSupport.getApplication(appsOff, appName);
			appsOff.remove(application);
			appsOn.add(application);
			wasSupport.resetTree();
		}

		forward(request, response, "/secure/details.jsp");
	}
	
	/**
	 * Flattens the modules of all applications in list order.
	 */
	protected static List getModules(List apps) {
		List modules = new ArrayList();
		Iterator iterator = apps.iterator();
		while (iterator.hasNext()) {
			Application app = (Application) iterator.next();
			addModules(app, modules);
		}
		return modules;
	}
	
	protected static void addModules(Application app, List modules) {
		// A null application adds nothing.
		if (app == null)
			return;
		
		Iterator iterator = app.modules.iterator();
		while (iterator.hasNext()) {
			Module module = (Module) iterator.next();
			modules.add(module);
		}
	}
}

/*
 * Servlet that looks up a JNDI name entered by the user and hands the found object to the
 * JNDILookupHelper loaders in a fixed order, then forwards to /index.jsp. GET reads name and
 * beanInterface from request parameters; POST reads them from the multipart form, falling back to
 * the request parameter for name. During the lookup the thread's context class loader is switched
 * to the UTC loader and restored afterwards.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.LoginHelper;
import com.ibm.etools.utc.Resource;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.UTCClassLoader;
import com.ibm.etools.utc.view.JNDIInfo;
import com.ibm.etools.utc.view.JNDIView;
import com.ibm.etools.utc.view.Toolbar;

import java.io.IOException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JNDILookupServlet extends UTCServlet {

	private static final long serialVersionUID = 1L;

	protected String[] getRequiredObjects() {
		return new String[0];
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		
		// Handling runs only when performUTCFormLoginIfNecessary returns false.
		if (!LoginHelper.performUTCFormLoginIfNecessary(request, response, this.getServletContext())) {		
			// The encoding must be set before the first getParameter call, or it has no effect on
			// parameter decoding.
			request.setCharacterEncoding("UTF-8");
			String name = request.getParameter("name");
			String beanInterface = request.getParameter("beanInterface");
			
		
			initializeParameters(request, this.getServletContext());
			lookup(request, response, name, beanInterface);
		}
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		
		if (!LoginHelper.performUTCFormLoginIfNecessary(request, response, this.getServletContext())) {		
			initializeParameters(request, this.getServletContext());
			
			Properties properties = parseMultipartForm(request);
			
			//Fall back to the request parameter when the form has no name
			String name = properties.getProperty("name");
			if( name==null )
			{
				name = request.getParameter("name");
			}
	
			String beanInterface = properties.getProperty("beanInterface");
			
			lookup(request, response, name, beanInterface);
		}
	}
	
	/**
	 * Lookup EJB/Datasource
	 * 
	 * @param request
	 * @param response
	 * @param name JNDI name to look up
	 * @param beanInterface EJB 3 business interface, or null
	 */
	protected void lookup(HttpServletRequest request, HttpServletResponse response, String name, String beanInterface) {
		JNDIInfo jndiInfo = getJNDIInfo(request, this.getServletContext());
		JNDIView jndiView = getJNDIView(request);
		ClassModelManager modelManager = getModelManager(request);
		
		int page = -1;
		
		UTC.log("JNDI lookup on: " + name);

		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		InitialContext ic = null;
		try {

			Thread.currentThread().setContextClassLoader(UTCClassLoader.getClassLoader());
			jndiView.setError(null);
			ServletContext context = this.getServletContext();
			boolean isEJB3Local=false;
			ic = new InitialContext(jndiInfo.getProperties());
			Context ctx=null;
			Object object=null;
			//lookup either local or remote bean
			if ((name!=null) && (name.startsWith("local:/ejb")) && (name.length()>10)){
				ctx=(Context) ic.lookup("local:");
				object=ctx.lookup(name.substring(7));
			}
			/* "ejblocal:" names are looked up in the "ejblocal:" context
			 * with the prefix removed.
	    	 */
			else if ((name!=null) && (name.startsWith("ejblocal:")) && (name.length()>10)){
				// Example: "ejblocal:com.x.Foo" has its 9-char prefix cut to "com.x.Foo". Only
				// this branch marks the bean as EJB 3 local.
				ctx=(Context) ic.lookup("ejblocal:");
				name=name.substring(9);
				object=ctx.lookup(name);
				isEJB3Local=true;
			}
			else
				object=ic.lookup(name);

			// Note: Each loader handles whether it supports being loaded or
			// not.
			if (UTC.canUseEJBs()) {
				// A non-empty beanInterface selects the EJB 3 loaders; otherwise the
				// remote-home/UserTransaction loader runs.
				if(beanInterface!=null && beanInterface.length()!=0)
				{
					JNDILookupHelper helper = new JNDILookupHelper();
					if (isEJB3Local)
						page = helper.jndiEJB3LocalLoad(request, context, object, beanInterface, modelManager, this);
					else
					    page = helper.jndiEJB3Load(request, context, object, beanInterface, modelManager, this);
				}
				else
					page = JNDILookupHelper.jndiEJBLoad(request, context, object, modelManager, this);
				// The local-home loader also runs after a failed EJB 3 load, but only when
				// UTC.isJ2EE13() is true.
				if (page == -1 && UTC.isJ2EE13())
					page = JNDILookupHelper.jndiEJBLocalLoad(request, context, object, modelManager, this);
			}
			if (page == -1)
				page = JNDILookupHelper.jndiDataSourceLoad(request, context, object, modelManager, this);
			// -1 after every loader means the type was not recognised. Otherwise the loader's
			// return value becomes the toolbar page.
			if (page == -1)
				jndiView.setError(Resource.getString("errorJNDIUnknownType"));
			else {
				Toolbar toolbar = getToolbar(request);
				toolbar.setPage(page);
			}
		} catch (Throwable t) {
			logError(t);
			jndiView.setError(Resource.getString("errorJNDILookup", t.getLocalizedMessage()));
		} finally {
			if (ic != null) {
				try {
					ic.close();
				} catch (NamingException e) {
					logError(e);
				}
			}
			// The context class loader is restored in finally, so it is reset even when the lookup
			// throws.
			Thread.currentThread().setContextClassLoader(oldCL);
		}
		
		forward(request, response, "/index.jsp");
	}
}

package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.LoginHelper;
import com.ibm.etools.utc.Resource;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.UTCClassLoader;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.EMObjectModel;
import com.ibm.etools.utc.model.ReflectionClassModel;
import com.ibm.etools.utc.view.JPAView;
import com.ibm.websphere.persistence.WsJpaEntityManager;
import com.ibm.websphere.persistence.WsJpaEntityManagerFactory;
import com.ibm.websphere.persistence.WsJpaPersistence;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JPALookupServlet extends UTCServlet{
		private static final long serialVersionUID = 1L;
		protected String[] getRequiredObjects(){
			return new String[] {};
		}

	    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	    {    	
	    	UTC.log("JPA: doGet->");
	    
	    	if (!LoginHelper.performUTCFormLoginIfNecessary(request, response, getServletContext()))
	    	{
	    		request.setCharacterEncoding("UTF-8");
		    	String name = request.getParameter("name");
		    	String classes = request.getParameter("jpaClasses");
		    	String refresh = request.getParameter("refresh");
	    	  
		    	if ((refresh != null) && (refresh.length()>=0) && (refresh.compareToIgnoreCase("") != 0)) 
	            {  
		    		UTC.log("processing parameter: refresh="+refresh);
		            getJPAView(request).refreshCache();
	            }
		    	initializeParameters(request, this.getServletContext());
	    	  
		    	if ((name != null) && (name.length()>=0) && (name.compareToIgnoreCase("") != 0)) 
	            {  
		    		UTC.log("processing parameter: name="+name);
		            lookup(request, response, name);
	            }
		    	
		    	if ((classes != null) && (classes.length()>=0) && (classes.compareToIgnoreCase("") != 0)) 
	            {  
		    		UTC.log("processing parameter: jpaClasses="+classes);
		            loadClasses(classes, request);
	            }
		    	
	    	  
	    	  	// forward on to the view
	    	  	forward(request, response, "/index.jsp");
	    	}
    	
    	  UTC.log("JPA: doGet<-");
	    }
	    
	    protected void loadClasses(String classes, HttpServletRequest request)
	    {
	    	StringTokenizer st = new StringTokenizer(classes, " +");
	    	UTC.log("JPA Loading classes..");
	    	
	    	// save off the original context loader to avoid thread leakage
	        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
	        
	        ClassModel addedJpaClass = null;
	        ClassModelManager modelManager = getModelManager(request);
	        
	        try
	        {
	        try
	        {
		    	// Set the context loader to be web loader so that all class definitions in use can be seen
		        Thread.currentThread().setContextClassLoader(UTCClassLoader.getClassLoader());
		        ClassLoader cl = Thread.currentThread().getContextClassLoader();
		        while (st.hasMoreTokens())
		        {
		        	String className = st.nextToken();
		        	UTC.log("JPA   |"+className);
		        	Class theClass = cl.loadClass(className);	        	
					ReflectionClassModel model = new ReflectionClassModel(theClass);
					modelManager.addModel(model);
					addedJpaClass = model;

		        }
	        }
	        catch (Exception e)
	        {
	        	    UTC.log("JPA     Unable to load class");
	        }
	        /*
	         * Attempt to refresh the tree with a new JPA object.
	         */
	        try {
	        expandJPAObjectOnReferenceView(request, modelManager, addedJpaClass);
	        } catch (Throwable t) { UTC.log("Exception reseting the tree"); }
	        }
	        finally
	        {
	        // Restore the original context loader
	        Thread.currentThread().setContextClassLoader(oldCL);
	        }
        }
	    
	    protected void lookup(HttpServletRequest request, HttpServletResponse response, String name)
	    {
	    	JPAView jpaView = getJPAView(request);
	    	jpaView.setError("");
	    	
	    	UTC.log("JPA Lookup: "+name);
	    
	    	// save off the original context loader to avoid thread leakage
	        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
	        
	        ClassModel addedJpaClass = null;
	        ClassModelManager modelManager = getModelManager(request);
	        
	        try
	        { 
	        	// Set the context loader to be web loader so that all class definitions in use can be seen
	            Thread.currentThread().setContextClassLoader(UTCClassLoader.getClassLoader());
	            
	    		Map configurationProperties = new HashMap();
	    		configurationProperties.put("openjpa.RuntimeUnenhancedClasses", "supported");
	    		WsJpaEntityManagerFactory emf = WsJpaPersistence.createEntityManagerFactory(name, "", configurationProperties);
	            
	            if (emf == null) {
	                // The evaluation of the jpa bean failed for some reason
	            	throw new Exception(Resource.getString("errorJNDIContext"));
	            }
	            
	            /*
	             * Adding a wrapper object so when refreshing the JPA tree 
	             * the correct content is shown.
	             * 
	             */

	            // Create an entity manager from the factory
	            WsJpaEntityManager em = emf.createEntityManager();
	            addedJpaClass = new EMObjectModel((Class) em.getClass(), em, name);
	            modelManager.addModel(addedJpaClass);

	        }
	        catch (Exception e)
	        {
	        	logError(e);
	        	
	        	String error = Resource.getString("FailedLookupWithName", name);
	        	// if no exception message has been defined, then use just the default message
	        	error =  (e.getLocalizedMessage() == null) ? error : error + " " + e.getLocalizedMessage(); 
	        	jpaView.setError(error);
	        }
	        finally
	        {
	        	// Restore the original context loader
	            Thread.currentThread().setContextClassLoader(oldCL);
	        }


            /*
             * Attempt to refresh the tree with a new JPA object.
             */
        
            expandJPAObjectOnReferenceView(request, modelManager, addedJpaClass);	        
	    }
	    

	    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	    {	
	    	UTC.log("JPA: doPost->");
	    	
	    	if (!LoginHelper.performUTCFormLoginIfNecessary(request, response, getServletContext()))
	    	{
	    		// setup the parameters
		    	initializeParameters(request, this.getServletContext());
	    	  
	    	  	// parse the form parameters
	    	  	Properties form = parseMultipartForm(request);

	    	  	String name = form.getProperty("name");
		    	lookup(request, response, name);
	    	  
	    	  	// forward on to the view
	    	  	forward(request, response, "/index.jsp");
	    	}
    	  
	    	UTC.log("JPA: doPost<-");
	  }
}

/*
 * Adds the classes and objects named in the request to the session's navigator model, then shows
 * the main page with the toolbar on page 3. Names in "class" parameters are loaded through the
 * shared UTC class loader and wrapped as class models. Names in "object" parameters are loaded,
 * instantiated and wrapped as object models. Each model that succeeds is added to the model
 * manager, and after each list only the last one added is expanded in the reference view. GET and
 * POST both take this same path through performTask.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.LoginHelper;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.UTCClassLoader;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.model.ReflectionClassModel;
import com.ibm.etools.utc.model.ReflectionObjectModel;
import com.ibm.etools.utc.view.Toolbar;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PreloadServlet extends UTCServlet{
	
		private static final long serialVersionUID = 1L;
		protected String[] getRequiredObjects(){
			return new String[] {};
		}
		
  	    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  	    
  	    	performTask(request, response);	  	    	
  	    }
	    
	    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		    	performTask(request, response);
	    }
	    
	    public void performTask(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException { 	    	
	        
	    	if (!LoginHelper.performUTCFormLoginIfNecessary(request, response, getServletContext()))
	    	{
		    	ClassModelManager modelManager = getModelManager(request);
		        getReferenceView(request);
		        initializeParameters(request, this.getServletContext());
		        
		        // getParameterValues returns null when a parameter is absent, which is why both
		        // lists are null-checked below; repeated parameters give several names, e.g.
		        // class=a.A&class=b.B loads a.A and then b.B.
		        String[] classes = request.getParameterValues("class");
		        String[] objects = request.getParameterValues("object");
		
		        ClassLoader cl = UTCClassLoader.getClassLoader();
		        UTC.log("Preloading classes to navigator");
		        
		        if (classes != null)
		        {
		            ClassModel addedClassModel = null;
		        	int size = classes.length;
			        for (int j = 0; j < size; j++)
			        {
			            try
			            {
			                // Passing true initializes the class, so its static initializers run
			                // here; any failure, including errors as well as exceptions, is caught
			                // as a Throwable and only logged, so the remaining names are still
			                // processed.
			                Class theClass = Class.forName(classes[j], true, cl);
			                UTC.log("  Class: "+classes[j]+" "+theClass);
			                
			                ReflectionClassModel model = new ReflectionClassModel(theClass);
			                modelManager.addModel(model);
			                addedClassModel = model;
			            }
			            catch (Throwable t)
			            {
			                logError(t);
			            }
			        }
			        
			        // only do the expansion for the last model
			        if (size > 0) {
			        	// addedClassModel holds the last name that loaded, not necessarily the
			        	// last name given; if every name failed it is still null, and null is what
			        	// gets passed on.
			        	expandClassOnReferenceView(request, modelManager, addedClassModel);
			        }      
		         }
		        
		        UTC.log("Preloading objects to navigator pane");
		        if (objects != null)
			    {
			        ObjectModel addedObjectModel = null;
			        int size = objects.length;
			        for (int j = 0; j < size; j++)	        	
			        {
				        try
				        {
				            Class theClass = Class.forName(objects[j], true, cl);
				            UTC.log("  Class: "+objects[j]+" "+theClass);
	
				            // newInstance needs an accessible no-argument constructor; a class
				            // without one throws here and is skipped after logging.
				            Object obj = theClass.newInstance();
				            UTC.log("  Object: "+obj);
				            ReflectionObjectModel model = new ReflectionObjectModel(theClass, obj);
				            modelManager.addModel(model);
				            addedObjectModel = model;
				        }
				        catch (Throwable t)
				        {
				            logError(t);
				        }
			        }
			        
			        // only do the expansion for the last model
			        if (size > 0) {
			        	expandObjectOnReferenceView(request, modelManager, addedObjectModel);
			        }
		    	}    
		    		    		    	
	    		Toolbar tb = getToolbar(request);
	    		tb.setPage(3);
		        
		        // forward on to the view
		        forward(request, response, "/index.jsp");
	        }
	    }
}

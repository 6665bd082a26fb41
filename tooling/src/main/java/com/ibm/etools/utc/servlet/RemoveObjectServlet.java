/*
 * Removes one model, picked by the index in the "object" parameter, from the session's model
 * manager and rebuilds the reference tree it belonged to. The tree state is recorded first, then
 * the model is read and removed, and its type chooses which tree is reset. The navigation page is
 * shown whether or not the removal succeeded.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.TreeData;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.EJB3ObjectModel;
import com.ibm.etools.utc.model.EMObjectModel;
import com.ibm.etools.utc.model.IEJBHome;
import com.ibm.etools.utc.model.IEJBObject;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.view.ReferenceView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveObjectServlet extends UTCServlet{
		private static final long serialVersionUID = 1L;
		protected String[] getRequiredObjects(){
			return new String[] {"referenceView","modelManager"};
		}
		
		public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
		{
			// redirect if session is not valid
			if (isSessionInvalid(request, response))
				return;
			
			ClassModelManager modelManager = getModelManager(request);
		    ReferenceView refView = getReferenceView(request);
		    
		    try
		    {
		        // record the tree state before the tree is reset
		        
		        TreeData treeData = getTreeData(request);
		        // The state is recorded before anything is removed, so it still matches the tree
		        // the user was looking at.
		        refView.recordTreeState(treeData);
		    
		        // A missing or non-numeric object parameter throws NumberFormatException here; the
		        // catch below logs it and the model manager stays unchanged.
		        int objectIndex = Integer.parseInt(request.getParameter("object"));
		        // The model is read before removeModel because its type is still needed afterwards
		        // to choose which tree to reset.
		        ClassModel classModel = modelManager.getModel(objectIndex);
		        UTC.log("Removing object from navigation: "+objectIndex+" "+classModel);
		    
		        modelManager.removeModel(objectIndex);
		    
		        // The first test that matches wins: the EJB types are checked first, then
		        // EMObjectModel, then ObjectModel, and anything else is treated as a class and
		        // resets the class tree.
		        if ((classModel instanceof IEJBHome) || (classModel instanceof IEJBObject) || (classModel instanceof EJB3ObjectModel))   
		        	refView.resetEJBTree(request, this.getServletContext());
		        else if (classModel instanceof EMObjectModel)
		        	refView.resetJPATree(request);
		        else if (classModel instanceof ObjectModel)
		            refView.resetObjectTree(request);
		        else
		        	refView.resetClassTree(request);
		    }
		    catch (Exception e)
		    {
		        logError(e);
		    }
		
		    forward(request, response, "/secure/navigation.jsp");
		}
}

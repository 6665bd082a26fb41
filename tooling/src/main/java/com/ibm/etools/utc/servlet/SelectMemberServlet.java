/*
 * Builds a parameter view for the member the user picked, stores it in the session as
 * parameterView, then collapses the result view and shows page 3 of the details page. The object
 * parameter picks a model from the model manager, and index picks a member from that model's list.
 * Object models index into their methods, while other class models index into a list that may hold
 * both constructors and methods.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.JspUtil;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.MethodModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.view.ParameterView;
import com.ibm.etools.utc.view.ResultView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SelectMemberServlet extends UTCServlet{
		private static final long serialVersionUID = 1L;
		protected String[] getRequiredObjects(){
			return new String[] {"modelManager"};
		}
		
		public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			// redirect if session is not valid
	        if (isSessionInvalid(request, response))
	            return;
	        
	        ClassModelManager modelManager = getModelManager(request);
	
	        try
	        {
		       int objectIndex = Integer.parseInt(request.getParameter("object"));
		       int index = Integer.parseInt(request.getParameter("index"));

		       // A bad object index or a non-numeric parameter throws and is only logged, and the
		       // earlier parameterView stays in the session.
		       ClassModel model = (ClassModel)modelManager.getModel(objectIndex);
		       if (model instanceof ObjectModel)
		       {
		           ObjectModel objectModel = (ObjectModel)model;
		           Object object = objectModel.getObject();
		           MethodModel methodModel = (MethodModel)JspUtil.getMethods(objectModel).get(index);
		           // Unlike the class branch below, this view is also given the wrapped instance.
		           ParameterView parameterView = new ParameterView(model, methodModel, object);
		           request.getSession().setAttribute("parameterView", parameterView);
		       }
		       else // class models other than object models
		       {
		           Object obj =  JspUtil.getClassMethods(model).get(index);
		           // The list mixes constructors and methods, so the element's runtime type
		           // chooses the ParameterView constructor; anything that is not a
		           // ConstructorModel is cast to MethodModel.
		           if(obj instanceof ConstructorModel){
		        	   ConstructorModel cModel = (ConstructorModel)obj; 
		        	   ParameterView parameterView = new ParameterView(model, cModel);
		        	   request.getSession().setAttribute("parameterView", parameterView);
		           } else {
		        	   MethodModel methodModel = (MethodModel)obj;
		        	   ParameterView parameterView = new ParameterView(model, methodModel);
		        	   request.getSession().setAttribute("parameterView", parameterView);
		           }
		           
		       }
	        }
	        catch (Exception e)
	        {
	            logError(e);
	        }
	        
	        try{
	        	// Reset result projection
	        	ResultView resultView = getResultView(request);
	        	resultView.setExpanded(false);
	        } catch (Exception e) {
	        	// no result view to reset
	        }
	        forward(request, response, "/secure/details.jsp?page=3");
      }
}

/*
 * Handles the post from the parameter-entry page and, when asked, invokes the chosen method or
 * constructor. doPost first copies text and drop-down values into the form tree held by the
 * session's ParameterView, then applies expand, delete and add actions, then parses parameters of
 * simple types. It then resolves at most one object or constructor pick. When the invoke button
 * was pressed and nothing failed, it builds parameter models from the form and calls invoke, which
 * stores a ResultView. The session attribute "parameterView" is shared state and is swapped when a
 * constructor needs its own arguments.
 */
package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.ClassModelManager;
import com.ibm.etools.utc.PropertyFormatManager;
import com.ibm.etools.utc.Resource;
import com.ibm.etools.utc.UTC;
import com.ibm.etools.utc.UTCClassLoader;
import com.ibm.etools.utc.form.FormParser;
import com.ibm.etools.utc.form.GenericForm;
import com.ibm.etools.utc.form.IForm;
import com.ibm.etools.utc.form.ParseException;
import com.ibm.etools.utc.form.formactions.AddChildAction;
import com.ibm.etools.utc.form.formactions.DeleteChildAction;
import com.ibm.etools.utc.form.formactions.ExpandChildAction;
import com.ibm.etools.utc.form.formactions.SetValueAction;
import com.ibm.etools.utc.form.visitor.ParameterInfo;
import com.ibm.etools.utc.model.ClassModel;
import com.ibm.etools.utc.model.ConstructorModel;
import com.ibm.etools.utc.model.EJBLocalUtil;
import com.ibm.etools.utc.model.EJBRemoteObjectModel;
import com.ibm.etools.utc.model.EMObjectModel;
import com.ibm.etools.utc.model.IEJBHome;
import com.ibm.etools.utc.model.IEJBObject;
import com.ibm.etools.utc.model.JPAOperationResultObject;
import com.ibm.etools.utc.model.MethodModel;
import com.ibm.etools.utc.model.ObjectModel;
import com.ibm.etools.utc.model.ReflectionJPAObjectModel;
import com.ibm.etools.utc.model.ReflectionObjectModel;
import com.ibm.etools.utc.view.ParameterView;
import com.ibm.etools.utc.view.ReferenceView;
import com.ibm.etools.utc.view.ResultView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvokeServlet extends UTCServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Session attribute names this servlet works with; doPost and the helpers read the parameter
	 * view and the model manager through the request.
	 */
	protected String[] getRequiredObjects() {
		return new String[]{"parameterView", "modelManager"};
	}
	
	/**
	 * The index comes from obj minus its first character, so a value such as "x2" selects entry 2.
	 * The creator lists for that parameter are refreshed before indexing. A bad number or an
	 * out-of-range index is only logged, and the parameter keeps its earlier value.
	 */
	protected void parseObject(HttpServletRequest request, ParameterView view, int param, String obj) {
		// todo: employ a special setParameter
		try {
			int index = Integer.parseInt(obj.substring(1));
			// todo: cache so we don't need to create again
			view.updateCreators(getModelManager(request), param);
			ObjectModel nvp = (ObjectModel)view.getObjectValues().get(index);	
			view.setParameter(param, nvp);
		} catch (Exception e) {
			logError(e);
		}
	}
	
	/**
	 * A zero-argument constructor is run at once and its result becomes the parameter. Otherwise a
	 * nested ParameterView, linked to this view and parameter index, replaces the session
	 * "parameterView", so the next page collects the constructor's own arguments. invoke later
	 * feeds the built object back into the outer view.
	 */
	protected void parseConstructor(HttpServletRequest request, ParameterView view, int param, String con) {
		try {
			int index = Integer.parseInt(con.substring(1));
			view.updateCreators(getModelManager(request), param);			
			ConstructorModel constructor = (ConstructorModel)view.getConstructorValues().get(index);
			if (constructor.getParameterCount() == 0) {
				try {
					Object val = constructor.newInstance(new Object[0]);
					view.setParameter(param, new ReflectionObjectModel(val));
				} catch (Exception e) {		
					e.printStackTrace();
					setResultView(request, new ResultView(e));
				}
			} else {
				ParameterView pview = new ParameterView(null, constructor, param, view);
				request.getSession().setAttribute("parameterView", pview);
			}
		} catch (Exception e) {
			logError(e);
		} 
	}
	
	/**
	 * When result is already set, the call is skipped, but the model is still attached and the
	 * view stored. Each non-null ObjectModel is unwrapped with getObject; null entries stay null.
	 */
	protected void invoke(HttpServletRequest request, ParameterView view, ResultView result, ObjectModel[] params) {
		
		int size = params.length;

		ClassModelManager manager = getModelManager(request);

		boolean isEmbeddedConstructor = view.isEmbeddedConstructor();
		
		if (UTC.isDebugging()) {
			StringBuffer sb = new StringBuffer();
			sb.append("Invoking method or constructor");
			sb.append("\n");
			sb.append("Parameters: " + size);
			sb.append("\n");
			for (int i=0; i<size; i++) {
				sb.append("  " + params[i]);
				sb.append("\n");
			}
			UTC.log(sb.toString());
		}
		
		// convert the ObjectModel's to objects for invocation...
		Object[] parameters = new Object[0];
		if (params != null && params.length >0) {
			parameters = new Object[size];
			for (int i=0; i<parameters.length; i++) {
				if (params[i] != null) {
					parameters[i] = params[i].getObject();
				}
			}
		}
		
		// if no result yet, invoke
		if (result == null) {
			// The context class loader is switched to the UTC loader for the reflective call and
			// restored in finally, even when the call throws.
			ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(UTCClassLoader.getClassLoader());
				Object val = null;
	
				if (view.isConstructor()) {
					ConstructorModel model = view.getConstructorModel();
					val = model.newInstance(parameters);
					// For an embedded constructor, the new object becomes the enclosing view's
					// parameter, and that view goes back into the session so the user returns to
					// the outer call.
					if (isEmbeddedConstructor) {
						int paramInd = view.getEmbeddedParameterIndex();
						ParameterView subView = view.getEmbeddedView();
						subView.setParameter(paramInd, new ReflectionObjectModel(val));
						request.getSession().setAttribute("parameterView", subView);
					}
				} else {
					MethodModel model = view.getMethodModel();
					val = model.invoke(view.getObject(), parameters);
				}
				
				// create the result object for displaying results
				if (!view.isConstructor() && view.getMethodModel().getReturnType() == null) {
					result = new ResultView(true);
				} else if (val == null) {
					result = new ResultView(false);
				} else {
					ClassLoader cl = UTCClassLoader.getClassLoader();
					Class ejbObjClass = null;
					// EJBObject is looked up through the UTC loader; when it is absent, the lookup
					// fails quietly, ejbObjClass stays null and the EJB branch is skipped.
					try {
						ejbObjClass = Class.forName("javax.ejb.EJBObject", true, cl);
					} catch (Exception e) {
						// if here, not an ejb library
					}
					if (ejbObjClass != null && val instanceof EJBObject) {
					
						// create ejb model, display
						EJBMetaData metaData = ((EJBObject)val).getEJBHome().getEJBMetaData();
						Class remoteInterface = metaData.getRemoteInterfaceClass();
						// The stub is narrowed to the remote interface reported by its home's
						// metadata before it is wrapped.
						EJBObject ejb = (EJBObject)PortableRemoteObject.narrow(val, remoteInterface);		
						// manager.count is a shared counter; each new EJB model takes the current
						// value and bumps it.
						EJBRemoteObjectModel om = new EJBRemoteObjectModel(ejb, manager.count++);
						result = new ResultView(om);
					} else if (UTC.isJ2EE13() && EJBLocalUtil.isLocalEJB(val)) {
						ClassModel localModel = EJBLocalUtil.getLocalEJBObjectModel(val, manager.count++);
						result = new ResultView(localModel);
					} else if (val instanceof JPAOperationResultObject) {
						// create JPA specific model
						ObjectModel om = new ReflectionJPAObjectModel((JPAOperationResultObject)val);
					    result = new ResultView(om);					
					} else {
						ObjectModel om = null;
						if (view.isConstructor()) {
							om = new ReflectionObjectModel(val);
						} else {
							// Method results are wrapped together with the declared return type's
							// class, while constructor results are wrapped with the value alone.
							om = new ReflectionObjectModel(view.getMethodModel().getReturnType().getUnderlyingClass(), val);
						}
						result = new ResultView(om);
					}
				}
			} catch (InvocationTargetException e) {
				// exception thrown from in the method or constructor
				result = new ResultView(e.getTargetException());
			} catch (Exception ex) {
				// InvocationTargetException above is unwrapped to show what the target threw; any
				// other failure, such as a bad argument or a failed EJB lookup, is shown as
				// itself.
				result = new ResultView(ex);
			} finally {
				Thread.currentThread().setContextClassLoader(oldCL);
			}
		}
		
		// set the model on the result view for creating return object stream
		if (isEmbeddedConstructor) {
			result.setConstructorModel(view.getConstructorModel());
		} else if (view.isConstructor()) {
			result.setConstructorModel(view.getConstructorModel());
		} else {
			// Method results carry both the class model and the method model; constructor results,
			// embedded or not, carry only the constructor model.
			result.setMethodModel(view.getClassModel(), view.getMethodModel());
		}
		
		setResultView(request, result);
		
		UTC.log("Result: " + result);	
	}
	
	/**
	 * Applies typed values to the form tree. When a drop-down key ending in OBJECT has a selected
	 * value longer than one character, the matching text-input key is built from it and removed
	 * from the list. That text box is then ignored, so the drop-down choice wins. If the substring
	 * steps throw, the exception is swallowed and no key is suppressed.
	 */
	protected void setValues(Properties formValues, IForm iform) {
		List list = new ArrayList();
		Iterator i = formValues.keySet().iterator();
		while (i.hasNext()) list.add(i.next());
		List dropDowns = new ArrayList();
		int size = list.size();
		for (int ii=0; ii<size; ii++) {
				String formString = (String) list.get(ii);
				if (formString.startsWith(GenericForm.DROP_DOWN) && formString.endsWith(GenericForm.OBJECT)) {
					String value = formValues.getProperty(formString);
					if (value != null && value.length() > 1) {
						try {
							formString = formString.substring(GenericForm.DROP_DOWN.length());
							formString = formString.substring(0, formString.length() - (GenericForm.OBJECT + GenericForm.VAL).length());
							dropDowns.add(GenericForm.TEXT_INPUT + formString);
						} catch (Exception e) {
						}
					} 
				}
		}
		int ind = 0;
		// The index moves on only when nothing was removed, because remove shifts the later keys
		// down one place.
		while (ind < list.size()) {
			String formString = (String) list.get(ind);
			if (dropDowns.contains(formString)) { 
				list.remove(formString);
			} else {
				ind ++;
			}
		}
    	i = list.iterator();
    	
    	while (i.hasNext()) {
    		String formString = (String) i.next();
    		// Text-input values are applied only when the rest of the key is a valid form id;
    		// drop-down values are applied without that check.
    		if (formString.startsWith(GenericForm.TEXT_INPUT)) {
    			String formid = formString.substring(GenericForm.TEXT_INPUT.length(), formString.length());
    			if (GenericForm.isFormID(formid)) {
    				iform.processAction(new SetValueAction(formValues.getProperty(formString), formid), formid);
    			} 
    		} else if (formString.startsWith(GenericForm.DROP_DOWN)) {
				String formid = formString.substring(GenericForm.DROP_DOWN.length(), formString.length());
				String value = formValues.getProperty(formString);
				iform.processAction(new SetValueAction(value, formid), formid);
    		} 
    	}
	}
	
	/**
	 * Form ids arrive as property values, not as parts of keys. ADD also reads the child type from
	 * the text input for that id. doPost runs this after setValues.
	 */
	protected void processActions(Properties formValues, IForm iform) {
    	for(Enumeration e = formValues.propertyNames(); e.hasMoreElements(); ) {
    		String formString = (String)e.nextElement();
    		
    		if (formString.equals(GenericForm.EXPAND)){
    			String formid = formValues.getProperty(formString);
    			iform.processAction(new ExpandChildAction(), formid);
    		} else if (formString.startsWith(GenericForm.CHECK_BOX)) {
    			String formID = formValues.getProperty(formString);
    			if (GenericForm.isFormID(formID)) {
    				iform.processAction(new DeleteChildAction(), formID);
    			}
    		} else if (formString.equals(GenericForm.ADD)) {
    			
    			String formid = formValues.getProperty(formString);
    			String type = formValues.getProperty(GenericForm.TEXT_INPUT + formid);
    			AddChildAction aca = new AddChildAction();
    			aca.setChildObject(type);
    			iform.processAction(aca, formid);
    			
    		}
    	}
		
	}
	
	// add the model to the manager and refresh the matching nav tree
    protected void addObject(ClassModel obj, HttpServletRequest request) {
    	ClassModelManager manager = getModelManager(request);
    	ReferenceView refView = getReferenceView(request);

    	try {

    		// A null model is ignored. The type checks run in this order, so a model that matches
    		// several refreshes only the first tree. Any Throwable is logged and not rethrown.
    		if (obj != null) {
    			manager.addModel(obj);
    			if (obj instanceof IEJBHome || obj instanceof IEJBObject) {
    				// this will display all EJB's in the nav tree
    				refView.resetEJBTree(request, getServletContext());
    			} else if (obj instanceof EMObjectModel) {
    				refView.resetJPATree(request);
    			} else if (obj instanceof ObjectModel) {
    				refView.resetObjectTree(request);
    			} else {
    				refView.resetClassTree(request);
    			}
    		}
    		
    	} catch (Throwable t) {
    		logError(t);
    	}
    }
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// if no session, return
		if (isSessionInvalid(request, response)) { return; }
		// obtain the proper arguments to instantiate the object
		Properties form =  parseMultipartForm(request);

		// get the saved view of what we are working on
		ParameterView parameterView = getParameterView(request);
		// Every form edit below goes to this form tree from the session view, not to a fresh copy.
		IForm iForm = parameterView.getForm();
		
		// A null value means the post only edited the form; the page is then redrawn without
		// invoking.
		String submit = form.getProperty("invoke"); //$NON-NLS-1$ //this is how we know that the user press the Invoke Object button;
		ResultView resultView = null;
		
		// Holds the 1-based number of the parameter being parsed, for the error message. It stays
		// empty if setValues or processActions throws first.
		String param = "";
		ObjectModel[] params = parameterView.getParameters();
		int size = params.length;
		try {
			setValues(form, iForm);
			processActions(form, iForm);
			
			// parse the parameters
			PropertyFormatManager pfm = PropertyFormatManager.getInstance();
			
			// Only types the PropertyFormatManager supports are read from "param<i>"; a missing
			// field leaves the existing model in place.
			for (int i=0; i<size; i++) {
				Class cl = parameterView.getParameter(i).getUnderlyingClass();
				if (pfm.supports(cl)) {
					param = "" + (i+1);
					String s = form.getProperty("param" + i);
					if (s != null) {
						UTC.log("param" + i + ": " + s);
						params[i] = new ReflectionObjectModel(pfm.parseObject(cl, s));	
					}
				}
			}
		} catch (ParseException pe) {
			resultView = new ResultView(Resource.getString("errorCouldNotParseParameter", "'" + pe.getParameter() + "'"));
			UTC.log("Could not parse parameter");
			UTC.log(pe);
			// Clearing submit cancels the invocation, but the error view is stored and the details
			// page is still shown.
			submit = null; 
			setResultView(request, resultView);
		} catch (Exception e) {
			// For example, a failure while parsing the second parameter reports "2".
			resultView = new ResultView(Resource.getString("errorCouldNotParseParameter", param + ""));
			UTC.log("Could not parse parameter");
			UTC.log(e);
			submit = null;
			setResultView(request, resultView);
		}
		
		// parse the objects
		boolean found = false;
		// found limits each post to one object or constructor pick; for the same index, an object
		// pick is checked before a constructor pick. Values of one character or less are ignored.
		for (int i=0; i<size; i++) {
			String object = form.getProperty("object" + i);
			UTC.log("object: " + object);
			if (!found && object != null && object.length() > 1) {
				found = true;
				parseObject(request, parameterView, i, object);
			}

			// parse the constructors
			String constr = form.getProperty("constructor" + i);
			UTC.log("constructor: " + constr);
			if (!found && constr != null && constr.length() > 1 ) {
				found = true;
				parseConstructor(request, parameterView, i, constr);
			}
		}		

		// Reached only when invoke was pressed and parameter parsing did not fail, so resultView
		// is still null and invoke will make the call.
		if (submit != null) {
			// get the object models & add them to the classmodel manager
			FormParser formParser = new FormParser(iForm);
			// get the parameter object models for reflection
			Vector paramInfos = null;
			boolean paramsOk = true;
			try {
				// Each ParameterInfo overrides params at its own index. Models flagged by
				// getAddModel are also registered with the manager and shown in the navigation
				// tree.
				paramInfos = formParser.getParameterObjectModels();
			} catch (Exception e) {
				resultView = new ResultView(e);
				setResultView(request, resultView);
				paramsOk = false;
			}
			// If building models from the form throws, the exception is shown and invoke is
			// skipped.
			if (paramsOk) {				
			if (paramInfos != null) {
				Enumeration e = paramInfos.elements();
				while (e.hasMoreElements()) {
					ParameterInfo pi = (ParameterInfo) e.nextElement();
					UTC.log(" parm? " + pi.getParameter() + " " + pi.getObjectModel());
					params[pi.getParameter()] = pi.getObjectModel();
					if (pi.getAddModel()) {
						addObject(pi.getObjectModel(), request);
					}
				}
			}
			// invoke
			invoke(request, parameterView, resultView, params);
			}
		}
		// Reached on every path after the session check, whether or not an invocation happened.
		forward(request, response, "/secure/details.jsp"); //$NON-NLS-1$
	}
}

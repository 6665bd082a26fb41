package com.ibm.etools.utc.servlet;

import com.ibm.etools.utc.Resource;
import com.ibm.etools.utc.view.JNDIInfo;
import com.ibm.etools.utc.view.JNDIView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Manages the properties.
 */
public class JNDIPropertiesServlet extends UTCServlet {

	private static final long serialVersionUID = 1L;
	
	private static DateFormat format = DateFormat.getTimeInstance(DateFormat.MEDIUM);

	protected String[] getRequiredObjects() {
		return new String[] {"jndiInfo", "jndiView"};
	}
	
	/**
	 * Process method handles the actions
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		JNDIInfo jndiInfo = getJNDIInfo(request, this.getServletContext());
		JNDIView jndiView = getJNDIView(request);
		Properties properties = parseMultipartForm(request);
		
		// If an action was specified
		String action = properties.getProperty("action");
		//Default messages
		jndiInfo.setMessage(null);
		jndiInfo.setMessage2(null);
		
		String date = ((DateFormat) format.clone()).format(new Date());
		
		if ("set".equals(action)) {
			//Handle set action
			String v = properties.getProperty("providerURL"); //Handle the provider URL
			if (v != null)
				jndiInfo.setProviderURL(v);

			v = properties.getProperty("initialFactory"); //Handle the initial context factory
			if (v != null)
				jndiInfo.setInitialContextFactory(v);
			
			v = properties.getProperty("user"); //Handle the user
			if (v != null && !v.equals(jndiInfo.getUser()))
				jndiInfo.setUser(v);
			
			v = properties.getProperty("password"); //Handle the password
			if (v != null && !v.equals(jndiInfo.getPassword()))
				jndiInfo.setPassword(v);
			
			//Set message
			jndiInfo.setMessage(Resource.getString("infoPropertySet", date));
			
			//Reset the JNDI Tree
			jndiView.reset();
		} else if ("add".equals(action)) {
			//Get the properties
			String property = properties.getProperty("property");
			String value = properties.getProperty("value");
			
			//Make sure the property is valid
			if (property == null || property.equals("")) {
				jndiInfo.setMessage2(Resource.getString("infoPropertyInvalid"));
			} else if (property.indexOf(" ") >= 0) {
				jndiInfo.setMessage2(Resource.getString("infoPropertySpaces"));
			} else {
				//Make sure that the property does not exist
				if (jndiInfo.getProperties().containsKey(property)) {
					//Error
					jndiInfo.setMessage2(Resource.getString("infoPropertyExists"));
				} else {
					//Add property
					jndiInfo.addAdditionalProperty(property, value);
					jndiInfo.setMessage2(Resource.getString("infoPropertyAdded", date));
					//Reset the JNDI Tree
					jndiView.reset();
				}
			}
		} else if ("remove".equals(action)) {
			//Get the selected properties
			String property = properties.getProperty("property");
			//Remove property
			jndiInfo.removeAdditionalProperty(property);
			jndiInfo.setMessage2(Resource.getString("infoPropertyRemoved", date));
			//Reset the JNDI Tree
			jndiView.reset();
		} else {
			jndiInfo.setMessage2("!!");
		}
		
		//Forward to control page
		forward(request, response, "/secure/details.jsp");
	}

}

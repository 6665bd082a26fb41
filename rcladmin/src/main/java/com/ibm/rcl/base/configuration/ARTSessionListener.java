/*
 * Logs the creation and destruction of each HTTP session at debug level, putting the session id in
 * place of the "===" placeholder in a fixed message.
 */
package com.ibm.rcl.base.configuration;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ARTSessionListener implements HttpSessionListener {

	private static final Logger st_logger = LogManager.getLogger(ARTSessionListener.class);


	@Override
	public void sessionCreated(final HttpSessionEvent event) {
		String strDebugMessage = "A session has been created with the Id = ===.";
		// replace swaps every "===" occurrence, and the message holds only one, so the id appears
		// once.
		strDebugMessage = strDebugMessage.replace("===", event.getSession().getId());
		st_logger.debug(strDebugMessage); 
	}


	@Override
	public void sessionDestroyed(final HttpSessionEvent event) {
		String strDebugMessage = "The session with the Id = === has been destroyed.";
		strDebugMessage = strDebugMessage.replace("===", event.getSession().getId());
		st_logger.debug(strDebugMessage); 

	}

}

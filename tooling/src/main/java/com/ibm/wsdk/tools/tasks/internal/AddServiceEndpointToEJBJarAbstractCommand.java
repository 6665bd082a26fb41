package com.ibm.wsdk.tools.tasks.internal;

import com.ibm.etools.environment.command.AbstractCommand;

/**
 * Base of the command that names, in the EJB module of the data model, the session bean that serves
 * as the web service's endpoint.
 */
public abstract class AddServiceEndpointToEJBJarAbstractCommand extends AbstractCommand {
}

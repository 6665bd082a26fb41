/* Stand-in for WTP's command environment in the workbench (org.eclipse.wst.command.env, which no
   registry serves): the served console environment with a resource context. */
package org.eclipse.wst.command.internal.env.eclipse;

import org.eclipse.wst.command.internal.env.core.context.ResourceContext;
import org.eclipse.wst.common.environment.IStatusHandler;
import org.eclipse.wst.common.internal.environment.eclipse.ConsoleEclipseEnvironment;

public class BaseEclipseEnvironment extends ConsoleEclipseEnvironment {
    private final ResourceContext resourceContext;

    public BaseEclipseEnvironment(IStatusHandler handler, ResourceContext resourceContext) {
        super(handler);
        this.resourceContext = resourceContext;
    }

    public ResourceContext getResourceContext() {
        return resourceContext;
    }
}

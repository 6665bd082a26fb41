/* Stand-in for WTP's command environment manager (org.eclipse.wst.command.env, which no registry
   serves): a new environment that reports to no one and may overwrite files. */
package org.eclipse.wst.command.internal.env.eclipse;

import org.eclipse.wst.command.internal.env.core.context.ResourceContext;
import org.eclipse.wst.common.environment.IEnvironment;
import org.eclipse.wst.common.environment.NullStatusHandler;

public final class EnvironmentManager {
    private EnvironmentManager() {
    }

    public static IEnvironment getNewEnvironment() {
        return new BaseEclipseEnvironment(new NullStatusHandler(), new ResourceContext());
    }
}

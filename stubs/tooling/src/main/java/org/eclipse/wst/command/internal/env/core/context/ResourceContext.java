/* Stand-in for WTP's command-environment resource context (org.eclipse.wst.command.env, which no
   registry serves): files may be overwritten. */
package org.eclipse.wst.command.internal.env.core.context;

public class ResourceContext {
    public boolean isOverwriteFilesEnabled() {
        return true;
    }
}

/* Stand-in for WTP's command-environment resource context (org.eclipse.wst.command.env, which no
   registry serves): whether files may be overwritten and folders created. */
package org.eclipse.wst.command.internal.env.core.context;

public class ResourceContext {
    private boolean overwriteFilesEnabled = true;
    private boolean createFoldersEnabled = true;

    public boolean isOverwriteFilesEnabled() {
        return overwriteFilesEnabled;
    }

    public void setOverwriteFilesEnabled(boolean enabled) {
        overwriteFilesEnabled = enabled;
    }

    public boolean isCreateFoldersEnabled() {
        return createFoldersEnabled;
    }

    public void setCreateFoldersEnabled(boolean enabled) {
        createFoldersEnabled = enabled;
    }
}

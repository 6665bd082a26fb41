/* Stand-in for WTP's web-services path transformer (org.eclipse.wst.ws, which no registry serves): a
   workspace path as a platform resource URI. */
package org.eclipse.wst.ws.internal.util;

public final class UniversalPathTransformer {
    private UniversalPathTransformer() {
    }

    public static String toPlatformPath(String workspacePath) {
        return "platform:/resource" + (workspacePath.startsWith("/") ? "" : "/") + workspacePath;
    }
}

/* Stand-in for the portal tools' credential-vault model's JSP entry, which can't be had here: a
   portlet JSP and the mode it serves. */
package com.ibm.etools.portlet.credentialvault.model;

import org.eclipse.core.resources.IFile;

public interface IPortletJSPFileEntry {
    IFile getJSPFile();

    String getMode();
}

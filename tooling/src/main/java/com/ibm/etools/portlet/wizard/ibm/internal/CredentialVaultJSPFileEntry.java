package com.ibm.etools.portlet.wizard.ibm.internal;

import com.ibm.etools.portlet.credentialvault.model.IPortletJSPFileEntry;

import org.eclipse.core.resources.IFile;

/**
 * A JSP of the new portlet that gets the credential vault's form, with the portlet mode it serves
 * (edit or config).
 */
public class CredentialVaultJSPFileEntry implements IPortletJSPFileEntry {
	private final IFile jspFile;
	private final String mode;

	public CredentialVaultJSPFileEntry(IFile jspFile, String mode) {
		this.jspFile = jspFile;
		this.mode = mode;
	}

	public IFile getJSPFile() {
		return jspFile;
	}

	public String getMode() {
		return mode;
	}
}

package com.ibm.etools.portlet.wizard.internal;

/**
 * One file the portlet wizard creates: its path (a Java source path under the source folder, or a
 * path under the web content folder), the template that writes it, and whether the wizard opens it
 * when done.
 */
public class PortletCreationResourceEntry {
	private final boolean javaSource;
	private String targetFilePath;
	private IPortletResourceTemplate sourceContentTemplate;
	private boolean revealOnFinish;

	public PortletCreationResourceEntry(boolean javaSource) {
		this.javaSource = javaSource;
	}

	public boolean isJavaSource() {
		return javaSource;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	public IPortletResourceTemplate getSourceContentTemplate() {
		return sourceContentTemplate;
	}

	public void setSourceContentTemplate(IPortletResourceTemplate sourceContentTemplate) {
		this.sourceContentTemplate = sourceContentTemplate;
	}

	public boolean isRevealOnFinish() {
		return revealOnFinish;
	}

	public void setRevealOnFinish(boolean revealOnFinish) {
		this.revealOnFinish = revealOnFinish;
	}
}

/*
 * Supplies the workbench with its window advisor and first perspective: each new workbench window
 * gets an ApplicationWorkbenchWindowAdvisor built on its configurer, and windows open on the
 * perspective id below.
 */
package com.ibm.rcl.application;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 *         Initialise the application work window, set the default perspective.
 * 
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
	private static final String PERSPECTIVE_ID = "BorrowRCP.perspective";
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
}

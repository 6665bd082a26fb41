/*
 * Sets up the single workbench window before it opens: it starts at 800 by 600 pixels, takes its
 * title from the messages bundle and hides the cool bar, status line and perspective bar, and it
 * uses the plain base ActionBarAdvisor.
 */
package com.ibm.rcl.application;

import com.ibm.rcl.l10n.Messages;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the single window of the borrow client: no tool bar, status line or perspective bar.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(800, 600));
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(false);
		configurer.setShowPerspectiveBar(false);
		// If the bundle lacks APPLICATION_TITLE, Messages returns !APPLICATION_TITLE! rather than
		// throwing, and that text becomes the window title.
		configurer.setTitle(Messages.getString("APPLICATION_TITLE")); //$NON-NLS-1$
	}
}

package com.ibm.rcl.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	/**
	 * Creates the initial layout for a page: no editor area, fixed layout.
	 */
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		// The user cannot rearrange the views of this perspective.
		layout.setFixed(true);
	
	}
}

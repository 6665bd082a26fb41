/*
 * Makes editor stacks, view stacks and standalone views all use BorrowPresentation, each time
 * passing true as the third argument.
 */
package com.ibm.rcl.application.presentation;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.AbstractPresentationFactory;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;

public class BorrowPresentationFactory extends AbstractPresentationFactory  {

	public StackPresentation createEditorPresentation(Composite parent,
			IStackPresentationSite site) {
		return new BorrowPresentation(parent, site, true);
	}

	public StackPresentation createViewPresentation(Composite parent,
			IStackPresentationSite site) {
		return new BorrowPresentation(parent, site, true);
	}

	public StackPresentation createStandaloneViewPresentation(Composite parent,
			IStackPresentationSite site, boolean showTitle) {
		// showTitle is not passed on, so standalone views get the same presentation as other
		// views.
		return new BorrowPresentation(parent, site, true);
	}
	
	
}

package com.ibm.rcl.application.customRenderer;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.workbench.renderers.swt.SashRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Lays out sash containers like the default renderer, but the sashes between their parts can't
 * be dragged.
 */
public class FixedSashRenderer extends SashRenderer {

	public Object createWidget(MUIElement element, Object parent) {
		Object widget = super.createWidget(element, parent);
		if (widget instanceof Composite) {
			Composite sashComposite = (Composite) widget;
			for (int eventType : new int[] { SWT.MouseDown, SWT.MouseMove }) {
				for (Listener listener : sashComposite.getListeners(eventType)) {
					sashComposite.removeListener(eventType, listener);
				}
			}
		}
		return widget;
	}
}

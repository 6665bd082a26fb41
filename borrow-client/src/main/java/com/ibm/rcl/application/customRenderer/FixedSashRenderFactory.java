/*
 * Hands the e4 workbench one shared FixedSashRenderer for every part sash container, built and
 * initialized on its first request. All other UI elements are rendered by the standard workbench
 * factory.
 */
package com.ibm.rcl.application.customRenderer;

import org.eclipse.e4.ui.internal.workbench.swt.AbstractPartRenderer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.workbench.renderers.swt.WorkbenchRendererFactory;

public class FixedSashRenderFactory extends WorkbenchRendererFactory {

	private FixedSashRenderer renderer;

	public AbstractPartRenderer getRenderer(MUIElement uiElement, Object parent) {
		if (uiElement instanceof MPartSashContainer) {
			// initRenderer must run once before the renderer is first returned, so it sits inside
			// the lazy-creation branch.
			if (renderer == null) {
				renderer = new FixedSashRenderer();
				initRenderer(renderer);
			}
			return renderer;
		}
		return super.getRenderer(uiElement, parent);
	}

}

/*
 * Shows one part at a time inside its own composite. addPart records each part and attaches the
 * shared property listener, and selectPart hides the old part, shows the new one and refreshes the
 * title. layout puts the title label on the top rows of the client area and gives the selected
 * part everything below it. The parts list and current are the state these methods share, and
 * dispose detaches the listener from every part still in the list before it disposes the
 * composite.
 */
package com.ibm.rcl.application.presentation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackDropResult;
import org.eclipse.ui.presentations.StackPresentation;

/**
 * A plain stack of parts: a title line (image and name of the selected part, left out when
 * showTitle is false) above the selected part, the other parts hidden. It has no tabs, menus,
 * buttons or drop targets.
 */
public class BorrowPresentation extends StackPresentation {

	private final boolean showTitle;

	private final Composite control;

	private final CLabel title;

	private final List<IPresentablePart> parts = new ArrayList<IPresentablePart>();

	private IPresentablePart current;

	/**
	 * A single listener serves every added part. Changes from parts other than the selected one
	 * are ignored, because only the selected part's name, image and tooltip are shown.
	 */
	private final IPropertyListener titleListener = new IPropertyListener() {
		public void propertyChanged(Object source, int propId) {
			if (source == current)
				updateTitle();
		}
	};

	public BorrowPresentation(Composite parent, IStackPresentationSite site, boolean showTitle) {
		super(site);
		this.showTitle = showTitle;
		control = new Composite(parent, SWT.NONE);
		// The label is created even when showTitle is false and is only hidden, so updateTitle can
		// set its text without checking.
		title = new CLabel(control, SWT.NONE);
		title.setVisible(showTitle);
	}

	public void setBounds(Rectangle bounds) {
		control.setBounds(bounds);
		layout();
	}

	private void layout() {
		Rectangle area = control.getClientArea();
		// titleHeight stays 0 when the title is hidden, so the part starts at the top of the
		// client area.
		int titleHeight = 0;
		if (showTitle) {
			titleHeight = title.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			title.setBounds(area.x, area.y, area.width, titleHeight);
		}
		if (current != null) {
			// The height is clamped at zero. For example, an area 15 pixels high under a 20-pixel
			// title gives the part a height of 0, not -5.
			Rectangle partArea = new Rectangle(area.x, area.y + titleHeight, area.width,
					Math.max(0, area.height - titleHeight));
			// The part's control need not be a child of this composite, so the rectangle goes
			// through display coordinates into its parent's coordinates.
			Rectangle displayArea = Geometry.toDisplay(control, partArea);
			current.setBounds(Geometry.toControl(current.getControl().getParent(), displayArea));
		}
	}

	private void updateTitle() {
		title.setText(current == null ? "" : current.getName()); //$NON-NLS-1$
		title.setImage(current == null ? null : current.getTitleImage());
		title.setToolTipText(current == null ? null : current.getTitleToolTip());
		layout();
	}

	public void dispose() {
		for (IPresentablePart part : parts)
			part.removePropertyListener(titleListener);
		parts.clear();
		current = null;
		control.dispose();
	}

	/**
	 * Being active or inactive changes nothing on screen, and setState below ignores minimized and
	 * maximized in the same way.
	 */
	public void setActive(int newState) {
	}

	public void setVisible(boolean isVisible) {
		control.setVisible(isVisible);
		if (current != null)
			current.setVisible(isVisible);
	}

	public void setState(int state) {
	}

	public Control getControl() {
		return control;
	}

	public void addPart(IPresentablePart newPart, Object cookie) {
		parts.add(newPart);
		newPart.addPropertyListener(titleListener);
	}

	public void removePart(IPresentablePart oldPart) {
		parts.remove(oldPart);
		oldPart.removePropertyListener(titleListener);
		// Removing the selected part leaves nothing selected and blanks the title. No other part
		// is chosen in its place.
		if (oldPart == current) {
			current = null;
			updateTitle();
		}
	}

	public void selectPart(IPresentablePart toSelect) {
		// Reselecting the same part returns early, which skips the visibility toggles and the
		// layout pass.
		if (toSelect == current)
			return;
		if (current != null)
			current.setVisible(false);
		current = toSelect;
		if (current != null)
			current.setVisible(true);
		updateTitle();
	}

	public StackDropResult dragOver(Control currentControl, Point location) {
		return null;
	}

	public void showSystemMenu() {
	}

	public void showPaneMenu() {
	}

	/**
	 * Only the part's control is listed, so the title label is never reached by tabbing.
	 */
	public Control[] getTabList(IPresentablePart part) {
		return new Control[] { part.getControl() };
	}
}

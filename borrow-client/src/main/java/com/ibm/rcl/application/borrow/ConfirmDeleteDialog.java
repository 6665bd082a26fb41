/*
 * Shows a Yes/No warning dialog with the warning icon, a localized confirmation text and a "do not
 * show this again" checkbox in the button bar. When a button is pressed, the checkbox state is
 * folded into the return code, so a caller reading that code learns both the answer and whether
 * the prompt should be suppressed.
 */
package com.ibm.rcl.application.borrow;

import com.ibm.rcl.l10n.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmDeleteDialog extends IconAndMessageDialog {

	protected String message = Messages.getString(CONFIRM_RETURN_LICENSE);

	private Button doNotShowcheckBox = null;
	private static final String WARNING_RETURN_LICENSE_TITLE = "WARNING_RETURN_LICENSE_TITLE";
	private static final String CONFIRM_RETURN_LICENSE = "CONFIRM_RETURN_LICENSE";
	private static final String DO_NOT_SHOW_THIS_AGAIN = "DO_NOT_SHOW_THIS_AGAIN";
	private final static String YES = "YES";
	private final static String NO = "NO";
	
	public ConfirmDeleteDialog(Shell parent) {
		super(parent);
		setMessage(Messages.getString(CONFIRM_RETURN_LICENSE));
	}

	protected final void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString(WARNING_RETURN_LICENSE_TITLE));
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	protected final Control createDialogArea(Composite parent) {
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Entering:" + this.getClass().getName() + "createDialogArea");
		// The label text is read from the bundle again here, so a value stored earlier through
		// setMessage is replaced before the label is filled.
		message = Messages.getString(CONFIRM_RETURN_LICENSE);
		Composite messageArea = (Composite) this.createMessageArea(parent);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;

		messageLabel = new Label(messageArea,
				this.getMessageLabelStyle());
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;

		messageLabel.setText(message);
		messageArea.setLayoutData(data);
		messageArea.setLayout(gridLayout);
		if(Logger.getLogger(getClass().getName()).isDebugEnabled())
			Logger.getLogger(getClass().getName()).debug("Exiting:" + this.getClass().getName() + "createDialogArea");
		return messageArea;

	}

	protected final void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, IDialogConstants.YES_ID, Messages.getString("YES"),
				true);
		this.createButton(parent, IDialogConstants.NO_ID, Messages.getString("NO"),
				false);
		// The checkbox is created after the two buttons, so it comes last in the button bar;
		// buttonPressed reads it, and it stays null until the bar has been built.
		doNotShowcheckBox = new Button(parent, SWT.CHECK);
		doNotShowcheckBox.setText(Messages.getString(DO_NOT_SHOW_THIS_AGAIN));
		doNotShowcheckBox.pack();
	}

	protected void setButtonLayoutData(Button button) {
		// Make sure the buttons are displayed fine with appropriate size.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		// The width is the larger of the standard button width converted from dialog units and the
		// label's natural width; for example, a standard width of 75 px and a needed width of 90
		// px gives 90.
		int widthHint = this
				.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x);
		button.setLayoutData(data);
	}

	protected final void buttonPressed(int buttonId) {

		// Doubling the id keeps the checked answers apart from the plain ones: with the JFace
		// constants YES_ID 2 and NO_ID 3, a checked box gives 4 for Yes and 6 for No, while an
		// unchecked box gives 2 or 3.
		if ((doNotShowcheckBox!=null) && doNotShowcheckBox.getSelection()) {
			// If the check box is selected launch a specific return code in
			// order to maintain appropriate return flow
			buttonId = buttonId * 2;
		}
		this.setReturnCode(buttonId);
		this.close();
	}

	protected final Image getImage() {
		return this.getWarningImage();
	}
}

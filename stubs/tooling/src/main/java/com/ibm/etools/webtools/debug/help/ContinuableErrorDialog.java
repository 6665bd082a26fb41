/* Stand-in for Fireclipse's continuable error dialog, which can't be had here: the error dialog
   with OK (go on) and Cancel buttons; the user wants to continue when OK closed it. */
package com.ibm.etools.webtools.debug.help;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ContinuableErrorDialog extends HelpfulErrorDialog {
    public ContinuableErrorDialog(Shell shell, StackTraceElement[] elements, String msg, String recoveryUrl) {
        super(shell, elements, msg, recoveryUrl);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    public boolean wantsToContinue() {
        return getReturnCode() == OK;
    }
}

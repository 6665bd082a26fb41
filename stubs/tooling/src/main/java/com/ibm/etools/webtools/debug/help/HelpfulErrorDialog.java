/* Stand-in for Fireclipse's error dialog, which can't be had here: an error icon and the message
   with an OK button (the stack trace and recovery link it shows in the IDE are not stood in for). */
package com.ibm.etools.webtools.debug.help;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class HelpfulErrorDialog extends IconAndMessageDialog {
    public HelpfulErrorDialog(Shell shell, StackTraceElement[] elements, String msg, String recoveryUrl) {
        super(shell);
        this.message = msg;
    }

    @Override
    protected Image getImage() {
        return getErrorImage();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        createMessageArea(parent);
        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}

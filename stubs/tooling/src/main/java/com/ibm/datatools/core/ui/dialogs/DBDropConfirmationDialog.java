/* Stand-in for the data tools' drop confirmation dialog, which can't be had here: a title-area
   dialog (OK, Cancel) naming the objects to drop. */
package com.ibm.datatools.core.ui.dialogs;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

public class DBDropConfirmationDialog extends TitleAreaDialog {
    private final SQLObject[] objects;

    public DBDropConfirmationDialog(SQLObject object) {
        this(new SQLObject[] { object });
    }

    public DBDropConfirmationDialog(SQLObject[] objects) {
        super(null);
        this.objects = objects;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        List names = new List(area, SWT.BORDER | SWT.V_SCROLL);
        for (SQLObject o : objects)
            names.add(o.getName());
        return area;
    }
}

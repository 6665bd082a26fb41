/*
 * Small factory for SWT widgets placed in a GridLayout, used by the preference page: each create
 * method attaches horizontal-fill grid data, and findComboItem locates a combo item by its exact
 * text.
 */
package com.ibm.etools.spellcheck.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WidgetsUtil {
	public Combo createCombo(Composite parent, int iStyle) {
		Combo combo = new Combo(parent, iStyle);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		combo.setLayoutData(data);
		return combo;
	}

	public Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	public Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Returns the index of the first item equal to the given text, or -1 when none matches; item
	 * must not be null because it is the receiver of equals.
	 */
	public int findComboItem(Combo combo, String item) {
		int count = combo.getItemCount();
		for (int i = 0; i < count; i++) {
			if (item.equals(combo.getItem(i)))
				return i;
		}
		return -1;
	}
}

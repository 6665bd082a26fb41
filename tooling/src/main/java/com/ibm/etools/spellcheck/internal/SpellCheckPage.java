/*
 * Preference page where the user picks a spell-check language and a user dictionary path. init
 * loads the options instance and its language table, whose rows pair a stored code (column 0) with
 * a display label (column 1). createContents fills the combo with labels, and initControls and
 * performDefaults select an item by turning a code into its label. On OK, store maps the chosen
 * label back to its code and writes both settings. init must run before createContents, because
 * the combo loop reads langs.
 */
package com.ibm.etools.spellcheck.internal;

import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class SpellCheckPage extends PreferencePage implements
		IWorkbenchPreferencePage {
	protected Combo langCombo;

	protected Text userDict;

	private WidgetsUtil util = new WidgetsUtil();

	private SpellCheckOptions options;

	private String[][] langs;

	public void init(IWorkbench workbench) {
		options = SpellCheckOptions.getInstance();
		langs = options.getSupportedLanguages();
	}

	protected Control createContents(Composite parent) {
		Composite pageComponent = util.createComposite(parent, 1);

		// F1 help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageComponent,
				IHelpContextIDs.SPELL_CHECK_PAGE);

		// section label
		util.createLabel(pageComponent, Messages._UI_Dictionary_used_for_spell_check);

		Composite dictComponent = util.createComposite(pageComponent, 2);
		// language
		util.createLabel(dictComponent, Messages._UI_Language);

		langCombo = util.createCombo(dictComponent, SWT.DROP_DOWN | SWT.READ_ONLY);

		Locale.getDefault().getLanguage();

		//check to see if NL fragment is there first.
		if (Platform.getBundle("com.ibm.etools.spellcheck.dictionaries.nl1") != null) { //$NON-NLS-1$
			// When the dictionaries NL fragment bundle is installed every language is offered;
			// otherwise only labels starting with "English" are, so a saved non-English language
			// has no matching item.
			for (int i = 0; i < langs.length; i++)
				langCombo.add(langs[i][1]);

		} else {
			for (int i = 0; i < langs.length; i++) {
				if (langs[i][1].startsWith("English")) //$NON-NLS-1$
					langCombo.add(langs[i][1]);
			}
		}

		// user dictionary
		util.createLabel(dictComponent, Messages._UI_User_dictionary);
		userDict = createTextField(dictComponent);
		// An empty path marks the page invalid and any other text marks it valid again, so only a
		// completely empty field is rejected; a field of spaces passes.
		userDict.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (userDict.getText().length() == 0) {
					setValid(false);
				} else {
					setValid(true);
				}
			}
		});

		// Replaces the layout data set in createTextField, so this field does not take extra
		// vertical space in the two-column grid.
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		userDict.setLayoutData(data);

		// init control values
		initControls();

		return pageComponent;
	}

	private Text createTextField(Composite parent) {
		Text textField = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		textField.setLayoutData(data);
		return textField;
	}

	private void initControls() {
		String lang = options.getLanguage();
		// findComboItem returns -1 when the saved language's label is not a combo item, for
		// example a non-English code with the NL fragment absent; the combo is then left with no
		// selection.
		int i = util.findComboItem(langCombo, options.getLanguageLabel(lang));
		if (i != -1)
			langCombo.select(i);

		userDict.setText(options.getUserDictionary());
	}

	protected void performDefaults() {
		super.performDefaults();

		// restore default values
		String lang = options.getDefaultLanguage();
		int i = util.findComboItem(langCombo, options.getLanguageLabel(lang));
		if (i != -1)
			langCombo.select(i);

		userDict.setText(options.getDefaultUserDictionary());
	}

	public boolean performOk() {
		// store runs under a busy cursor, and returning true always lets the page close.
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				store();
			}
		});
		return true;
	}

	protected void store() {
		// With no selection the language setting is left unchanged; otherwise the first table row
		// whose label equals the selected item supplies the code to save. The user dictionary text
		// is saved in every case.
		int sel = langCombo.getSelectionIndex();
		String lang = sel != -1 ? langCombo.getItem(sel) : null;
		if (lang != null) {
			for (int i = 0; i < langs.length; i++) {
				if (lang.equals(langs[i][1])) {
					options.setLanguage(langs[i][0]);
					break;
				}
			}
		}
		options.setUserDictionary(userDict.getText());
	}
}

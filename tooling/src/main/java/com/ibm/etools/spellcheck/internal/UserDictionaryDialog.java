/*
 * Dialog for editing the words in a spell checker's user dictionary. Each Add or Delete is applied
 * to the checker at once, and the list is then rebuilt from checker.getUserWords(), so the list
 * shows the checker's contents rather than local edits. initialize snapshots the list right after
 * it is first filled, and Cancel uses that snapshot to restore the checker. Add and Delete are
 * enabled by comparing the field text with the list, and both actions recheck that state before
 * touching the checker.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckException;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class UserDictionaryDialog extends Dialog {
	/**
	 * IDs passed to createButton and dispatched in buttonPressed; any other ID, such as OK or
	 * Cancel, goes to the superclass.
	 */
	private static final int ID_ADD = 101;

	private static final int ID_DELETE = 102;

	private SpellChecker checker;

	protected Text wordField;

	protected Button addButton;

	protected List wordList;

	protected Button deleteButton;

	/**
	 * Words in the list when the dialog opened, used by cancelPressed to roll back.
	 */
	private ArrayList initialWords = new ArrayList();

	protected UserDictionaryDialog(Shell parentShell, SpellChecker checker) {
		super(parentShell);
		this.checker = checker;
	}

	public void create() {
		super.create();

		Shell shell = getShell();

		// F1 help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,
				IHelpContextIDs.USER_DICTIONARY_DIALOG);

		shell.setText(Messages._UI_Edit_Dictionary);
	}

	/**
	 * Builds a zero-margin grid composite with dialog spacing. Callers pass few columns because
	 * Dialog.createButton adds a column to its parent's grid for each button, so the one-column
	 * word row becomes two (field plus Add) and the zero-column delete panel becomes one.
	 */
	protected Composite createBaseComposite(Composite parent, int columns,
			boolean equalWidth) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		layout.makeColumnsEqualWidth = equalWidth;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		return composite;
	}

	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		Label newWordLabel = new Label(panel, SWT.LEFT);
		newWordLabel.setText(Messages._UI__New_word);
		createWordRow(panel);
		new Label(panel, SWT.LEFT).setText(Messages._UI__Custom_words);
		createListRow(panel);
		// Must run after createListRow, since it fills the list and takes the snapshot from it.
		initialize();
		return panel;
	}

	protected Composite createWordRow(Composite parent) {
		Composite panel = createBaseComposite(parent, 1, false);

		wordField = new Text(panel, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.widthHint = convertWidthInCharsToPixels(30);
		wordField.setLayoutData(gridData);

		addButton = createButton(panel, ID_ADD, Messages._UI__Add, false);

		wordField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateAddButton();
				updateDeleteButton();
			}
		});

		return panel;
	}

	protected Composite createListRow(Composite parent) {
		Composite panel = createBaseComposite(parent, 2, false);

		wordList = new List(panel, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.heightHint = convertHeightInCharsToPixels(6);
		gridData.widthHint = convertWidthInCharsToPixels(30);
		wordList.setLayoutData(gridData);

		createDeleteButton(panel);

		wordList.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Copying the selected word into the field fires its modify listener, which then
				// enables Delete and disables Add for that word.
				String[] words = wordList.getSelection();
				if (words != null && words.length == 1)
					wordField.setText(words[0]);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return panel;
	}

	protected void createDeleteButton(Composite parent) {
		Composite panel = createBaseComposite(parent, 0, false);

		deleteButton = createButton(panel, ID_DELETE, Messages._UI__Delete, false);
	}

	protected void buttonPressed(int buttonID) {
		switch (buttonID) {
		case ID_ADD:
			performAdd();
			break;
		case ID_DELETE:
			performDelete();
			break;
		default:
			super.buttonPressed(buttonID);
		}
	}

	/**
	 * Restores the checker to the opening snapshot: every word now listed is deleted, then every
	 * snapshot word is added back. Opened with [a, b], then c added and a deleted, the list is [b,
	 * c]; Cancel deletes b and c, then adds a and b. A failing word shows an error dialog and the
	 * loop goes on.
	 */
	protected void cancelPressed() {
		// rollback custom dictionary
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				int num = wordList.getItemCount();
				for (int i = 0; i < num; i++) {
					try {
						checker.deleteWord(wordList.getItem(i));
					} catch (SpellCheckException e) {
						ErrorDialog.openError(getShell(), null, null, e
								.getStatus());
					}
				}
				num = initialWords.size();
				for (int i = 0; i < num; i++) {
					try {
						checker.addWord((String) initialWords.get(i));
					} catch (SpellCheckException e) {
						ErrorDialog.openError(getShell(), null, null, e
								.getStatus());
					}
				}
			}
		});
		super.cancelPressed();
	}

	protected void initialize() {
		updateControlStates();

		// updateControlStates has just filled the list from the checker, so this copy holds the
		// dictionary as it was when the dialog opened.
		int num = wordList.getItemCount();
		for (int i = 0; i < num; i++)
			initialWords.add(wordList.getItem(i));
	}

	protected void updateControlStates() {
		updateList();
		updateAddButton();
		updateDeleteButton();
	}

	protected void updateList() {
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				// The list is cleared first, so a null word array or an exception leaves it empty.
				wordList.removeAll();
				try {
					String[] words = checker.getUserWords();
					if (words == null)
						return;
					for (int i = 0; i < words.length; i++)
						wordList.add(words[i]);
				} catch (SpellCheckException e) {
					ErrorDialog.openError(getShell(), null, null, e.getStatus());
				}
			}
		});
	}

	protected void updateAddButton() {
		String word = wordField.getText();
		// Empty or whitespace-only text disables Add, as does trimmed text matching a listed word.
		if (word == null || word.trim().length() == 0) {
			addButton.setEnabled(false);
		} else {
			// check if the word is already in the list
			int num = wordList.getItemCount();
			boolean enable = true;
			for (int i = 0; i < num; i++) {
				if (word.trim().equals(wordList.getItem(i))) {
					enable = false;
					break;
				}
			}
			addButton.setEnabled(enable);
		}
	}

	protected void updateDeleteButton() {
		String word = wordField.getText();
		if (word == null || word.trim().length() == 0) {
			deleteButton.setEnabled(false);
		} else {
			// check if the word is already in the list
			int num = wordList.getItemCount();
			// Unlike Add, the untrimmed text is compared, so Delete is enabled only when the field
			// matches a listed word exactly, surrounding spaces included.
			boolean enable = false;
			for (int i = 0; i < num; i++) {
				if (word.equals(wordList.getItem(i))) {
					enable = true;
					break;
				}
			}
			deleteButton.setEnabled(enable);
		}
	}

	protected void performAdd() {
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				// The enabled state is recomputed first, so a word is added only if it is
				// non-blank and not yet listed; the trimmed text is stored. Afterwards, on success
				// or failure, the list and buttons are rebuilt from the checker.
				updateAddButton();
				if (!addButton.isEnabled())
					return;
				String word = wordField.getText().trim();
				try {
					checker.addWord(word);
				} catch (SpellCheckException e) {
					ErrorDialog.openError(getShell(), null, null, e.getStatus());
				}
				updateControlStates();
			}
		});
	}

	protected void performDelete() {
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				// Delete is rechecked the same way before acting, and the list is rebuilt
				// afterwards whether or not the checker call failed.
				updateDeleteButton();
				if (!deleteButton.isEnabled())
					return;
				String word = wordField.getText().trim();
				try {
					checker.deleteWord(word);
				} catch (SpellCheckException e) {
					ErrorDialog.openError(getShell(), null, null, e.getStatus());
				}
				updateControlStates();
			}
		});
	}
}

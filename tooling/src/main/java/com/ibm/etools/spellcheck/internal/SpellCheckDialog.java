/*
 * Runs a non-modal spell-check dialog that walks a SpellCheckTarget one misspelling at a time.
 * open() and the Ignore, Ignore All, Change, Change All and Add actions call checkNext(), which
 * selects the next misspelled element in the target, wrapping to the start once. It then fills the
 * suggestion list from the SpellChecker, either inline or, when a debug option is set, in a
 * background Job. The target's selection listener and updateTarget() mark the dialog suspended
 * when the selection or editor changes from outside; the Ignore button then reads Resume, and the
 * preventSuspend flag shields the dialog's own selection moves. Shell activation, deactivation and
 * close() save the dialog's location in the plugin's dialog settings, which readConfiguration()
 * loads back.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.spellcheck.SpellCheckPlugin;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckException;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckSelectionListener;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckSelectionManager;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckTarget;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * "Check Spelling" dialog implementation.
 */
public class SpellCheckDialog extends Dialog {

	/**
	 * Button IDs handed to createButton and routed by buttonPressed; each action button needs a
	 * distinct value here.
	 */
	private static final int ID_IGNORE = 102;
	private static final int ID_IGNORE_ALL = 103;
	private static final int ID_CHANGE = 104;
	private static final int ID_CHANGE_ALL = 105;
	private static final int ID_ADD = 106;
	private static final int ID_DICTIONARY = 107;
	private static final int ID_OPTIONS = 108;

	/**
	 * Saved screen position from readConfiguration; null when the settings hold no usable x and y,
	 * and then create() keeps the default placement.
	 */
	private Point location;
	private SpellCheckTarget target; // target to be checked
	private SpellChecker checker; // spell checker entity
	/**
	 * Stays null from the constructor until setParentShell, which also hooks the activation
	 * listener onto it.
	 */
	protected Shell parentShell; // parent shell
	/**
	 * Whichever of the dialog shell or parent shell was activated last; cleared on deactivation
	 * and on close.
	 */
	protected Shell activeShell; // active shell

	// dialog controllers
	protected Text misspelledField;
	protected Button ignoreButton;
	protected Button ignoreAllButton;
	protected Text changeToField;
	protected Button changeButton;
	protected Button changeAllButton;
	protected List candidateList;
	protected Button addButton;
	protected Button dictionaryButton;
	protected Button optionsButton;
	protected Label statusLabel;

	// dialog position initial value
	private Rectangle dialogPositionInit;
	private IDialogSettings dialogSettings;

	/**
	 * Set when the target's selection or the target itself changes from outside the dialog; while
	 * set, Ignore reads Resume and the Ignore All and Change buttons are disabled.
	 */
	private boolean suspended = false;
	/**
	 * Raised around the dialog's own selection-moving calls so the selection events they cause do
	 * not call suspend().
	 */
	private boolean preventSuspend = false;
	/**
	 * The target in use before the first switch; compared with later targets in updateTarget and
	 * cleared by resume().
	 */
	private SpellCheckTarget prevTarget = null;

	// words to be ignored throughout this dialog
	private HashSet ignores = new HashSet();

	/**
	 * Registered on both the dialog shell and the parent shell, so either shell's activation
	 * refreshes the buttons and either shell's deactivation saves settings.
	 */
	class ActivationListener extends ShellAdapter {
		public void shellActivated(ShellEvent e) {
			readConfiguration();
			// Writing the same text back leaves the word unchanged; any modify event it raises
			// reruns the ignore and add checks of the listener added in createMisspelled.
			String oldText = misspelledField.getText();
			misspelledField.setText(oldText);
			activeShell = (Shell) e.widget;
			updateButtons();
			// Focus moves to the word field only when the dialog's own shell was activated, not
			// the parent shell.
			if (getShell() == activeShell && !misspelledField.isDisposed())
				misspelledField.setFocus();
		}

		/**
		 * Saving on every deactivation keeps the stored location current even if the dialog is
		 * never closed normally.
		 */
		public void shellDeactivated(ShellEvent e) {
			storeSettings();
			activeShell = null;
			updateButtons();
		}
	}

	private ActivationListener activationListener = new ActivationListener();

	/**
	 * Any selection change reported by the target suspends the dialog, unless preventSuspend is
	 * set, and then refreshes the buttons either way.
	 */
	class SpellCheckSelectionListenerImpl implements SpellCheckSelectionListener {
		public void selectionChanged() {
			suspend();
			updateButtons();
		}
	}

	private SpellCheckSelectionListener selectionListener = new SpellCheckSelectionListenerImpl();

	private SpellCheckElement misspelledElement;
	private Job spellJob;

	/**
	 * True only when the debug option's value is "true" in any letter case; a missing option gives
	 * false, so suggestions are fetched inline.
	 */
	private static final boolean useJob = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.etools.spellcheck/jfrost/useJob")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Constructor
	 */
	public SpellCheckDialog(Shell parentShell, SpellChecker checker) {
		super(parentShell);

		this.checker = checker;
		// The shell passed in goes only to the superclass; this field waits for setParentShell.
		this.parentShell = null;
		target = null;

		dialogPositionInit = null;
		// Loads the saved location now so create() can place the shell with it.
		readConfiguration();

		// standard dialog trim
		setShellStyle(SWT.DIALOG_TRIM);
		// non-blocking dialog
		setBlockOnOpen(false);
	}

	/**
	 * Widens the inherited accessor to public.
	 */
	public Shell getParentShell() {
		return super.getParentShell();
	}

	/**
	 * Check if the given widget is available.
	 */
	private boolean okToUse(Control control) {
		if (control == null || control.isDisposed())
			return false;
		return true;
	}

	/**
	 * Create all controls.
	 */
	public void create() {
		super.create();
		Shell shell = getShell();
		// The same activation listener also watches the parent shell once setParentShell is
		// called; handleDialogClose removes it from both.
		shell.addShellListener(activationListener);
		if (location != null)
			shell.setLocation(location);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, IHelpContextIDs.SPELL_CHECK_DIALOG);

		// dialogPositionInit is filled only by storeSettings, so these bounds apply only when the
		// shell is recreated after settings were stored, and they override the location set above.
		if (dialogPositionInit != null)
			shell.setBounds(dialogPositionInit);

		shell.setText(Messages._UI_Spell_Check);
	}

	/*
	 * Creates a composite with a grid layout and no margins.
	 */
	protected Composite createBaseComposite(Composite parent, int numcolumn, boolean makeColumnsEqualWidth) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = numcolumn;
		layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Spacing comes from dialog units, so it scales with the dialog font.
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		return composite;
	}

	/*
	 * @see Dialog#createButtonsForButtonBar(Composite)
	 * 
	 * Note: overridden to support a status line.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The status label spans three columns; JFace's createButton adds one column per button,
		// and the count is then forced to 4 so label and Close button share one row.
		statusLabel = new Label(parent, SWT.LEFT);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		statusLabel.setLayoutData(gridData);

		// Add the buttons to the button bar.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		((GridLayout) parent.getLayout()).numColumns = 4;
	}

	/*
	 * Creates the misspelled word field with the ignore buttons.
	 */
	protected Composite createMisspelled(Composite parent) {
		Composite panel = createBaseComposite(parent, 1, false);

		misspelledField = new Text(panel, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		// Width is set in characters, so the field sizes to about 30 average characters of the
		// dialog font.
		gridData.widthHint = convertWidthInCharsToPixels(30);
		misspelledField.setLayoutData(gridData);
		// The field is read-only, so this listener fires only on programmatic setText calls from
		// checkNext and the activation listener.
		misspelledField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateIgnoreButton();
				updateIgnoreAllButton();
				updateAddButton();
			}
		});

		ignoreButton = createButton(panel, ID_IGNORE, Messages._UI__Ignore, false);
		ignoreAllButton = createButton(panel, ID_IGNORE_ALL, Messages._UI_Ig_nore_All, false);

		return panel;
	}

	/*
	 * Creates the replacement field with the change buttons.
	 */
	protected Composite createChangeTo(Composite parent) {
		Composite panel = createBaseComposite(parent, 1, false);

		// Editable, unlike the misspelled field; typing here enables or disables the Change
		// buttons through the listener below.
		changeToField = new Text(panel, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.widthHint = convertWidthInCharsToPixels(30);
		changeToField.setLayoutData(gridData);
		changeToField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateChangeButton();
				updateChangeAllButton();
			}
		});

		changeButton = createButton(panel, ID_CHANGE, Messages._UI__Change, false);
		changeAllButton = createButton(panel, ID_CHANGE_ALL, Messages._UI_Chan_ge_All, false);

		return panel;
	}

	/*
	 * Creates the suggestion list with the dictionary buttons.
	 */
	protected Composite createDictionary(Composite parent) {
		// Two columns: the suggestion list on the left, the button panel on the right.
		Composite panel = createBaseComposite(parent, 2, false);

		candidateList = new List(panel, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.heightHint = convertHeightInCharsToPixels(6);
		gridData.widthHint = convertWidthInCharsToPixels(30);
		candidateList.setLayoutData(gridData);

		createDictionaryButtons(panel);

		candidateList.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// With a single-selection list this copies the chosen suggestion into the Change
				// to field, which in turn updates the Change buttons.
				String[] words = candidateList.getSelection();
				if (words != null && words.length == 1)
					changeToField.setText(words[0]);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing.
			}
		});

		candidateList.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click replaces the word with the current Change to text, the same as
				// pressing Change.
				performChange();
			}

			public void mouseDown(MouseEvent e) {
				// Do nothing.
			}

			public void mouseUp(MouseEvent e) {
				// Do nothing.
			}
		});

		return panel;
	}

	/*
	 * Creates the add, dictionary and options buttons.
	 */
	protected Composite createDictionaryButtons(Composite parent) {
		// Starts at zero columns; each of the three createButton calls adds one, and the decrement
		// afterwards leaves two, so the buttons flow two per row.
		Composite panel = createBaseComposite(parent, 0, false);

		addButton = createButton(panel, ID_ADD, Messages._UI__Add, false);
		dictionaryButton = createButton(panel, ID_DICTIONARY, Messages._UI__Dictionary, false);
		optionsButton = createButton(panel, ID_OPTIONS, Messages._UI__Options, false);

		((GridLayout) panel.getLayout()).numColumns--;
		return panel;
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Each label and its panel stack vertically in the dialog area's single-column layout.
		Composite panel = (Composite) super.createDialogArea(parent);

		Label label = new Label(panel, SWT.LEFT);
		label.setText(Messages._UI_Misspelled_word);
		createMisspelled(panel);

		label = new Label(panel, SWT.LEFT);
		label.setText(Messages._UI_Change_to);
		createChangeTo(panel);

		label = new Label(panel, SWT.LEFT);
		label.setText(Messages._UI__Suggestions);
		createDictionary(panel);

		// Runs after every field and button exists, so the initial enabled states match an empty
		// word and no suggestions.
		updateButtons();

		Label separator = new Label(panel, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);

		return panel;
	}

	/*
	 * Adds more Button election to the Dialog.
	 * 
	 * @see Dialog#buttonPressed
	 */
	protected void buttonPressed(int buttonID) {
		// IDs not listed here are ignored, and the superclass handler is not called.
		switch (buttonID) {
			case IDialogConstants.CLOSE_ID :
				close();
				return;
			case ID_IGNORE :
				performIgnore();
				return;
			case ID_IGNORE_ALL :
				performIgnoreAll();
				return;
			case ID_CHANGE :
				performChange();
				return;
			case ID_CHANGE_ALL :
				performChangeAll();
				return;
			case ID_ADD :
				performAdd();
				return;
			case ID_DICTIONARY :
				performDictionary();
				return;
			case ID_OPTIONS :
				performOptions();
				return;
		}
	}

	/**
	 * Uses the live shell bounds while the shell exists, otherwise the last stored bounds, which
	 * may be null.
	 */
	private Rectangle getDialogBoundaries() {
		if (okToUse(getShell()))
			return getShell().getBounds();
		return dialogPositionInit;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#open()
	 * 
	 * Note: overridden to move to the first misspelling.
	 */
	public int open() {
		// The superclass opens without blocking, so the first misspelling is searched right after
		// the shell is shown.
		int ret = super.open();
		checkNext();
		return ret;
	}

	public boolean close() {
		// Set before cleanup so late status errors and late suggestion deliveries from a Job are
		// dropped.
		isclosing = true;
		handleDialogClose();
		JFrostSpellChecker.stopService(false);
		return super.close();
	}

	/*
	 * Removes the listeners and releases the pending lookup when the dialog closes.
	 */
	private void handleDialogClose() {
		// Detaches from the target's selection manager so later selection changes no longer reach
		// this dialog.
		if (target != null) {
			SpellCheckSelectionManager manager = target.getSpellCheckSelectionManager();
			if (manager != null)
				manager.removeSpellCheckSelectionListener(selectionListener);
		}

		if (parentShell != null) {
			parentShell.removeShellListener(activationListener);
			parentShell = null;
		}
		// Must run before super.close() disposes the shell, as must storeSettings, which reads the
		// shell's bounds and location.
		getShell().removeShellListener(activationListener);

		storeSettings();
		activeShell = null;
		target = null;

		misspelledElement = null;
		// A pending lookup is cancelled, so its queued suggestions are dropped after the dialog
		// is gone.
		if (useJob && spellJob != null) {
			spellJob.cancel();
			spellJob = null;
		}
	}

	protected void storeSettings() {
		dialogPositionInit = getDialogBoundaries();
		writeConfiguration();
	}

	/*
	 * Obtains the status line
	 */
	private IStatusLineManager getStatusLineManager() {
		// Walks workbench, active window, active page, active editor and its contributor; a null
		// at any step yields null, and only an EditorActionBarContributor supplies a status line.
		IWorkbenchWindow win = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null)
			win = workbench.getActiveWorkbenchWindow();
		if (win == null)
			return null;

		IWorkbenchPage page = win.getActivePage();
		if (page == null)
			return null;

		IEditorPart editorPart = page.getActiveEditor();
		if (editorPart == null)
			return null;

		IEditorActionBarContributor contributor = editorPart.getEditorSite().getActionBarContributor();
		if (contributor instanceof EditorActionBarContributor)
			return ((EditorActionBarContributor) contributor).getActionBars().getStatusLineManager();
		return null;
	}

	/*
	 * Shows a spell check error.
	 */
	private void statusError(IStatus status) {
		// After close has started, no error dialog is opened on a shell being disposed.
		if (isclosing)
			return;
		// Shows the text in the label and status line first, then the full status in a modal error
		// dialog.
		statusError(status.getMessage());
		ErrorDialog.openError(getShell(), null, null, status);
	}

	/*
	 * Shows a spell check error.
	 */
	private void statusError(String message) {
		// The label always gets the message, but the error line and the beep only happen when an
		// editor status line is found.
		statusLabel.setText(message);
		IStatusLineManager statusLine = getStatusLineManager();
		if (statusLine == null)
			return;
		statusLine.setErrorMessage(message);
		statusLine.setMessage(""); //$NON-NLS-1$
		getShell().getDisplay().beep();
	}

	/*
	 * Shows a message.
	 */
	private void statusMessage(String message) {
		// Clears any earlier error on the status line so the new plain message is visible.
		statusLabel.setText(message);
		IStatusLineManager statusLine = getStatusLineManager();
		if (statusLine == null)
			return;
		statusLine.setErrorMessage(""); //$NON-NLS-1$
		statusLine.setMessage(message);
	}

	/*
	 * Checks the next misspelling.
	 */
	private void checkNext() {
		// Nothing is searched until updateTarget has supplied a target.
		if (target == null)
			return;
		// The whole search, and the inline suggestion lookup, run under a busy cursor on the
		// calling thread.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				SpellCheckElement element;
				String word;
				int count = 0;

				/*
				 * Selection changes made by the search itself must not suspend the dialog
				 */
				preventSuspend = true;
				try {
					// count stops the loop when every remaining misspelling is ignored: with only
					// an ignored "teh" left, the forward search returns null (count 1), the wrap
					// finds "teh" again, it is skipped, the next forward search returns null
					// (count 2) and completion is reported.
					do {
						try {
							/* first, search from the current cursor positin */
							element = target.getAndSelectNextMisspelledElement(false);
						} catch (SpellCheckException ex) {
							statusError(ex.getMessage());
							return;
						}
						// A null from the forward search means the end of the document was
						// reached; one wrap to the start is allowed.
						if (element == null) {
							count++;
							if (count == 2) { // second time
								statusMessage(Messages._UI_Spell_check_completed);
								return;
							}
							try {
								/* search again from the beginning of the document */
								element = target.getAndSelectNextMisspelledElement(true);
							} catch (SpellCheckException ex) {
								statusError(ex.getMessage());
								return;
							}
							// Nothing found even from the start means the document has no
							// misspellings left.
							if (element == null) {
								statusMessage(Messages._UI_Spell_check_completed);
								return;
							}
						}

						word = element.getString();
						if (word == null || word.length() == 0) {
							continue;
						}
						/* skip if it matches one in the current session */
					} while (ignores.contains(word));
				} finally {
					// Cleared even when the search returns early or throws, so later outside
					// selection changes can suspend again.
					preventSuspend = false;
				}

				// The previous lookup is cancelled before a new word is shown, so its
				// suggestions cannot be added to the list of the new word.
				if (useJob && spellJob != null) {
					// Cancelling here makes the old Job see isCanceled on the UI thread and skip
					// adding its suggestions for the old word.
					spellJob.cancel();
					spellJob = null;
				}

				// The field, element and list are reset before any lookup starts, so suggestions
				// are always appended to an empty list.
				misspelledField.setText(word);
				misspelledElement = element;
				changeToField.setText(""); //$NON-NLS-1$
				candidateList.removeAll();

				if (useJob) {
					spellJob = new Job("Checking spelling...") {
						protected IStatus run(final IProgressMonitor monitor) {
							// Reads the element when the Job runs; a null means the dialog was
							// closed in between.
							final SpellCheckElement lookupElement = misspelledElement;
							if (lookupElement == null || monitor == null)
								return Status.CANCEL_STATUS;
							try {
								// The candidate lookup runs on the Job's thread; only the list
								// update is moved to the UI thread.
								final String[] words = checker.getCandidates(lookupElement);
								// Display.getCurrent() is non-null only on a UI thread, so this
								// branch handles a Job run on the default display's thread, where
								// the list can be updated directly.
								if (Display.getCurrent() == Display.getDefault()) {
									IStatus result = null;
									if (monitor.isCanceled())
										result = Status.CANCEL_STATUS;
									else {
										result = Status.OK_STATUS;
										updateSuggestions(words);
									}
									return result;
								}

								// From a worker thread, the update is posted to the UI thread and
								// the Job reports ASYNC_FINISH, so the runnable must call done()
								// itself.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										IStatus result = null;
										try {
											// The cancel check happens on the UI thread, after any
											// cancel by checkNext or handleDialogClose, so stale
											// suggestions are not shown.
											if (monitor.isCanceled())
												result = Status.CANCEL_STATUS;
											else {
												result = Status.OK_STATUS;
												updateSuggestions(words);
											}
										} finally {
											// The finally makes sure done() is always called even
											// if the update throws, so the Job never stays
											// running.
											if (result == null) {
												result = Status.CANCEL_STATUS;
											}
											done(result);
										}
									}
								});
								return Job.ASYNC_FINISH;
							} catch (SpellCheckException e) {
								// Lookup failures follow the same thread split: post the error to
								// the UI thread and finish later, or show it now and return its
								// status.
								if (monitor != null) {
									if (Display.getCurrent() != Display.getDefault()) {
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												try {
													statusError(e.getStatus());
												} finally {
													done(e.getStatus());
												}
											}
										});
										return Job.ASYNC_FINISH;
									}

									statusError(e.getStatus());
									return e.getStatus();
								}
							}
							return Status.CANCEL_STATUS;
						}
					};
					spellJob.schedule();
				} else {
					// Without a Job the lookup runs inline under the busy cursor, and failures go
					// to the status line and an error dialog.
					if (misspelledElement != null) {
						try {
							String[] words = checker.getCandidates(misspelledElement);
							updateSuggestions(words);
						} catch (SpellCheckException e) {
							statusError(e.getStatus());
						}
					}
				}
			}
		});
	}

	/**
	 * Fills the suggestion list and preselects the first suggestion.
	 * 
	 * @param words - the suggested words
	 */
	private void updateSuggestions(String[] words) {
		// Suggestions that arrive after close has started are discarded.
		if (isclosing)
			return;
		if (words != null) {
			for (int j = 0; j < words.length; ++j)
				candidateList.add(words[j]);
			// Preselects the first entry; with an empty array the list stays empty and the Change
			// to field stays blank.
			candidateList.setSelection(0);
			// Filling the Change to field fires its modify listener, which enables the Change
			// buttons.
			if (words.length > 0)
				changeToField.setText(words[0]);
		}
	}

	/*
	 * Ignores the misspelling and goes to the next.
	 */
	protected void performIgnore() {
		statusMessage(""); //$NON-NLS-1$

		// While suspended, this button acts as Resume: the flag is cleared and the search
		// continues from the current cursor.
		if (suspended)
			resume();
		else {
			// The enabled state is rechecked first, so a press that no longer applies does
			// nothing.
			updateIgnoreButton();
			if (!ignoreButton.isEnabled())
				return;
		}
		checkNext();
		updateButtons();
	}

	/**
	 * update the ignore button status.
	 */
	protected void updateIgnoreButton() {
		if (ignoreButton == null)
			return;

		// While suspended the button is always enabled, so the user can always resume.
		if (suspended) {
			ignoreButton.setText(Messages._UI__Resume);
			ignoreButton.setEnabled(true);
			return;
		}
		ignoreButton.setText(Messages._UI__Ignore);
		// Ignore needs a checker, a non-blank word, a target and the target's consent.
		if (checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0 || target == null || !target.canPerformIgnore()) {
			ignoreButton.setEnabled(false);
		} else
			ignoreButton.setEnabled(true);
	}

	/*
	 * Ignores this misspelling and any others that match for the rest of the session.
	 */
	protected void performIgnoreAll() {
		statusMessage(""); //$NON-NLS-1$
		updateIgnoreAllButton();
		if (!ignoreAllButton.isEnabled())
			return;

		// The trimmed word goes into a session set that checkNext compares against each found
		// word; updateTarget clears it when the target changes.
		ignores.add(misspelledField.getText().trim());
		checkNext();
		updateButtons();
	}

	/**
	 * Update the ignore all button status.
	 */
	protected void updateIgnoreAllButton() {
		if (ignoreAllButton == null)
			return;

		// Unlike Ignore, Ignore All stays disabled while suspended.
		if (suspended || checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0 || target == null || !target.canPerformIgnoreAll()) {
			ignoreAllButton.setEnabled(false);
		} else
			ignoreAllButton.setEnabled(true);
	}

	/*
	 * Changes the misspelling and goes to the next.
	 */
	protected void performChange() {
		statusMessage(""); //$NON-NLS-1$
		updateChangeButton();
		if (!changeButton.isEnabled())
			return;

		// The replacement moves the selection, which must not suspend the dialog.
		preventSuspend = true;
		try {
			// The replacement is recorded under one change label, and endRecording still runs when
			// the replacement fails.
			target.beginRecording(this, Messages._UI_Spell_Change);
			try {
				target.replaceSelection(changeToField.getText().trim(), getShell());
			} catch (SpellCheckException e) {
				statusError(e.getStatus());
			}
			target.endRecording(this);
		} finally {
			preventSuspend = false;
		}
		// Advances even after a failed replacement; the error stays in the status label.
		checkNext();
		updateButtons();
	}

	/**
	 * Update the change button status.
	 */
	protected void updateChangeButton() {
		if (changeButton == null)
			return;

		if (suspended || checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0 || changeToField == null || changeToField.getText() == null || changeToField.getText().trim().length() == 0 || target == null || !target.canPerformChangeAll()) {
			changeButton.setEnabled(false);
		} else
			changeButton.setEnabled(true);
	}

	/*
	 * Changes the misspelling and any others that match and goes to the next.
	 */
	protected void performChangeAll() {
		statusMessage(""); //$NON-NLS-1$
		updateChangeAllButton();
		if (!changeAllButton.isEnabled())
			return;

		int replaceCount = 0;
		// Both strings are trimmed, so surrounding spaces typed in the field are not inserted.
		String replaceString = changeToField.getText().trim();
		String misspelledString = misspelledField.getText().trim();
		if (replaceString == null)
			replaceString = ""; //$NON-NLS-1$

		// Returns how many replacements were made, which picks between the count message and the
		// no-match message.
		replaceCount = changeAll(misspelledString, replaceString);
		if (replaceCount != 0) {
			// The count is appended to the message text, e.g. 3 replacements show the message
			// followed by "3".
			String msg = Messages._UI_Replaced_count + new Integer(replaceCount).toString();
			statusMessage(msg);
		} else
			statusMessage(Messages._UI_No_match);

		checkNext();
		updateButtons();
	}

	/**
	 * Change all
	 */
	private int changeAll(String findString, String replaceString) {
		int count = 0;
		int index, pos = 0;

		preventSuspend = true;
		try {
			target.beginRecording(this, Messages._UI_Spell_Change);
			try {
				// Repeats until findAndSelect returns -1, all inside one recording.
				for (index = 0; index != -1; ) {
					index = target.findAndSelect(pos, findString);
					if (index != -1) {
						// The next search starts after the inserted text, so a replacement that
						// contains the search word is not matched again: replacing "a" with "aa"
						// at index 0 resumes at 2.
						pos = index + replaceString.length();
						target.replaceSelection(replaceString, getShell());
						count++;
					}
				}
			} catch (SpellCheckException ex) {
				// A failure stops the loop; the replacements already made still count and the
				// recording is still closed.
				statusError(ex.getMessage());
			}
			target.endRecording(this);
		} finally {
			preventSuspend = false;
		}
		return count;
	}

	/**
	 * Update the change all button status.
	 */
	protected void updateChangeAllButton() {
		if (changeAllButton == null)
			return;

		if (suspended || checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0 || changeToField == null || changeToField.getText() == null || changeToField.getText().trim().length() == 0 || target == null || !target.canPerformChangeAll()) {
			changeAllButton.setEnabled(false);
		} else
			changeAllButton.setEnabled(true);
	}

	/*
	 * Adds the current word to the dictionary.
	 */
	protected void performAdd() {

		// The add and the following search run under a busy cursor.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				statusMessage(""); //$NON-NLS-1$
				updateAddButton();
				if (!addButton.isEnabled())
					return;

				try {
					// The search only advances when the word was added; on failure the same word
					// stays shown.
					checker.addWord(misspelledField.getText().trim());

					// go to next
					checkNext();
				} catch (SpellCheckException e) {
					statusError(e.getMessage());
				}
				updateButtons();
			}
		});
	}

	/**
	 * Update the add button status.
	 */
	protected void updateAddButton() {
		if (addButton == null)
			return;

		// Add depends only on a checker and a non-blank word, not on the suspended state or the
		// target.
		if (checker == null || misspelledField == null || misspelledField.getText() == null || misspelledField.getText().trim().length() == 0) {
			addButton.setEnabled(false);
		} else
			addButton.setEnabled(true);
	}

	/*
	 * Modifies or create the user dictionary.
	 */
	protected void performDictionary() {
		statusMessage(""); //$NON-NLS-1$
		// Any change made in the user dictionary dialog is reflected in the buttons by the
		// updateButtons call that follows.
		Dialog dialog = new UserDictionaryDialog(getShell(), checker);
		dialog.create();
		dialog.open();
		updateButtons();
	}

	/*
	 * Displays the options dialog.
	 */
	protected void performOptions() {
		statusMessage(""); //$NON-NLS-1$

		updateOptionsButton();
		// The button is hidden and disabled when the target offers no option dialog, so this guard
		// also covers a missing target.
		if (!optionsButton.isEnabled())
			return;

		target.getOptionDialog().open(getShell());
		updateButtons();
	}

	/**
	 * Update option button status.
	 */
	protected void updateOptionsButton() {
		if (optionsButton == null)
			return;

		if (target == null || target.getOptionDialog() == null) {
			optionsButton.setEnabled(false);
			optionsButton.setVisible(false);
		} else {
			optionsButton.setVisible(true);
			optionsButton.setEnabled(true);
		}
	}

	/**
	 * Central refresh called after every action and every target or shell change.
	 */
	protected void updateButtons() {
		updateIgnoreButton();
		updateIgnoreAllButton();

		updateChangeButton();
		updateChangeAllButton();

		updateAddButton();
		updateOptionsButton();
	}

	/**
	 * Associates the SpellChecker with a target.
	 * 
	 * Connects the dialog to the SpellChecker.
	 */
	public void updateTarget(SpellCheckTarget target) {
		// Only refresh the buttons if the target stays the same
		if (this.target == target) {
			// Same target: only the button states are refreshed, and the ignore set is kept.
			updateButtons();
			return;
		}

		// If the target is switching to another, remember the previous one
		if (this.target != null && prevTarget == null)
			prevTarget = this.target;

		// The selection listener moves from the old target's manager to the new one, so only the
		// current target can suspend the dialog.
		if (this.target != null) {
			SpellCheckSelectionManager manager = this.target.getSpellCheckSelectionManager();
			if (manager != null)
				manager.removeSpellCheckSelectionListener(selectionListener);
		}

		this.target = target;

		if (this.target != null) {
			SpellCheckSelectionManager manager = this.target.getSpellCheckSelectionManager();
			if (manager != null)
				manager.addSpellCheckSelectionListener(selectionListener);
		}

		// Words ignored for one target are not ignored for the next.
		ignores.clear();
		if (target != null)
			target.setSpellChecker(checker);

		// Switching from editor A to B suspends the dialog; switching back to A finds prevTarget
		// equal to A and resumes, which also clears prevTarget.
		if (prevTarget != null && target != null) {
			if (!prevTarget.equals(target))
				suspend();
			else
				resume();
		}
		// Focus goes to Ignore only when it is usable, which includes Resume while suspended.
		if (ignoreButton != null && ignoreButton.isEnabled())
			ignoreButton.setFocus();
		updateButtons();
	}

	protected void suspend() {
		// No effect while the dialog itself is moving the selection.
		if (!preventSuspend)
			suspended = true;
	}

	private void resume() {
		// Clearing prevTarget makes the next target switch record a new starting target.
		suspended = false;
		prevTarget = null;
	}

	/**
	 * Associates with the active shell. Note that the dialog is non-modal.
	 */
	public void setParentShell(Shell shell) {
		// The activation listener moves from the old parent shell to the new one, so only one
		// parent shell is watched at a time.
		if (shell != parentShell) {
			if (parentShell != null)
				parentShell.removeShellListener(activationListener);
			parentShell = shell;
			parentShell.addShellListener(activationListener);
		}
		activeShell = shell;
	}

	private IDialogSettings getDialogSettings() {
		SpellCheckPlugin plugin = SpellCheckPlugin.getDefault();
		IDialogSettings settings = plugin.getDialogSettings();
		// Settings live in a section named after the runtime class, created on first use.
		dialogSettings = settings.getSection(getClass().getName());
		if (dialogSettings == null)
			dialogSettings = settings.addNewSection(getClass().getName());
		return dialogSettings;
	}

	protected void readConfiguration() {
		IDialogSettings s = getDialogSettings();
		// getInt throws NumberFormatException when a key is missing or not numeric, as on the
		// first run; location then stays null.
		try {
			int x = s.getInt("x"); //$NON-NLS-1$
			int y = s.getInt("y"); //$NON-NLS-1$
			location = new Point(x, y);
		} catch (NumberFormatException e) {
			location = null;
		}
	}

	private void writeConfiguration() {
		IDialogSettings s = getDialogSettings();
		// Needs the dialog shell to exist; both values are read from its current screen location.
		Point location = getShell().getLocation();
		s.put("x", location.x); //$NON-NLS-1$
		s.put("y", location.y); //$NON-NLS-1$
	}

	/**
	 * Set once in close() and never reset; it suppresses error dialogs and suggestion updates from
	 * then on.
	 */
	private boolean isclosing;
}

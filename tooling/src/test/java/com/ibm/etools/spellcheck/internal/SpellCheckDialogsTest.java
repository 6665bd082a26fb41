/*
 * Tests the spell check dialog, the user dictionary dialog and the preference page after
 * WorkbenchHost.start, running each test on the UI thread through onUi. The dialogs work against
 * WordListChecker, which knows six words plus user words held in a sorted set. They also work
 * against TextTarget, which walks the words of a string buffer and keeps the current selection as
 * two offsets that replacements move. The dialog tests press buttons by id and read the dialogs'
 * fields after each step, and the preference test reads back what the page stored in
 * SpellCheckOptions.
 */
package com.ibm.etools.spellcheck.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.etools.spellcheck.SpellCheckPlugin;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckOptionDialog;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckSelectionManager;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckTarget;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The spell checker's dialogs and preference page, opened in a running workbench after the plug-in
 * started behind the licence check (whose stand-in refuses), on a text and a checker made for them.
 */
class SpellCheckDialogsTest {
	/**
	 * This is the work that onUi runs; unlike Runnable, it may throw checked exceptions.
	 */
	interface UiWork {
		void run() throws Exception;
	}

	/** A checker over a small word list, with the user's words kept in memory. */
	static class WordListChecker implements SpellChecker {
		final List<String> known = Arrays.asList("this", "is", "a", "test", "of", "text");
		/**
		 * A TreeSet keeps user words unique and sorted, which fixes the order that getUserWords
		 * returns and that the dictionary dialog lists.
		 */
		final Set<String> user = new TreeSet<String>(Arrays.asList("Acme"));

		/**
		 * Known words match in any case, but user words match only exactly: "Acme" passes, "acme"
		 * would not.
		 */
		boolean misspelled(String word) {
			return !known.contains(word.toLowerCase()) && !user.contains(word);
		}

		public String[] getCandidates(SpellCheckElement element) {
			// the known words one letter longer that hold the word's letters in order
			String letters = element.getString().toLowerCase().replaceAll("(.)", ".*$1") + ".*";
			// Each letter gets ".*" in front: "Ths" gives ".*t.*h.*s.*", which with the length
			// rule of 4 picks "this", and "tst" picks "test" but not "text"; words come from \w+
			// matches, so no regex metacharacters reach the pattern.
			return known.stream().filter(w -> w.length() == element.getString().length() + 1 && w.matches(letters))
					.toArray(String[]::new);
		}

		public void addWord(String word) {
			user.add(word);
		}

		public void deleteWord(String word) {
			user.remove(word);
		}

		public String[] getUserWords() {
			return user.toArray(new String[0]);
		}
	}

	/** A text whose misspelled words are selected one after the other. */
	static class TextTarget implements SpellCheckTarget {
		final StringBuilder text;
		final WordListChecker checker;
		int selectionStart, selectionEnd;

		TextTarget(String text, WordListChecker checker) {
			this.text = new StringBuilder(text);
			this.checker = checker;
		}

		/**
		 * Scans from the start or from the end of the current selection, selects the first word
		 * the checker calls misspelled, and returns null when none is left.
		 */
		public SpellCheckElement getAndSelectNextMisspelledElement(boolean fromStart) {
			Matcher word = Pattern.compile("\\w+").matcher(text);
			int from = fromStart ? 0 : selectionEnd;
			while (word.find(from)) {
				// find(int) resets the matcher, so from has to move past each word or the loop
				// would find that word again.
				from = word.end();
				if (checker.misspelled(word.group())) {
					selectionStart = word.start();
					selectionEnd = word.end();
					return new SpellCheckElement(word.group());
				}
			}
			return null;
		}

		public int findAndSelect(int start, String word) {
			// The search starts at start; on -1 the selection stays as it was.
			int index = text.indexOf(word, start);
			if (index != -1) {
				selectionStart = index;
				selectionEnd = index + word.length();
			}
			return index;
		}

		public void replaceSelection(String replacement, Shell shell) {
			text.replace(selectionStart, selectionEnd, replacement);
			// The selection now spans the replacement, so the next scan resumes right after it.
			selectionEnd = selectionStart + replacement.length();
		}

		public SpellCheckSelectionManager getSpellCheckSelectionManager() {
			return new SpellCheckSelectionManager();
		}

		public void beginRecording(Object requester, String label) {
		}

		public void endRecording(Object requester) {
		}

		public boolean canPerformIgnore() {
			return true;
		}

		public boolean canPerformIgnoreAll() {
			return true;
		}

		public boolean canPerformChangeAll() {
			return true;
		}

		/**
		 * The test expects the dialog's options button to be hidden when the target offers no
		 * option dialog.
		 */
		public SpellCheckOptionDialog getOptionDialog() {
			return null;
		}

		public void setSpellChecker(SpellChecker checker) {
		}
	}

	@BeforeAll
	static void startWorkbench() throws Exception {
		WorkbenchHost.start();
	}

	static void onUi(UiWork work) throws Exception {
		// syncExec takes a Runnable that cannot throw checked exceptions, so whatever work throws
		// is caught on the UI thread, kept in these one-element arrays and rethrown here;
		// assertion failures are Errors, hence the second array.
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		WorkbenchHost.display.syncExec(() -> {
			try {
				work.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	/**
	 * The active window's shell is the parent of each dialog.
	 */
	static Shell workbenchShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	@Test
	void pluginStartsThoughTheLicenceIsRefused() {
		// The plug-in's default instance belongs to the same bundle the host started.
		assertEquals(Bundle.ACTIVE, WorkbenchHost.spellCheckBundle().getState());
		assertEquals(WorkbenchHost.spellCheckBundle(), SpellCheckPlugin.getDefault().getBundle());
	}

	@Test
	void spellCheckDialogWalksTheMisspellings() throws Exception {
		onUi(() -> {
			WordListChecker checker = new WordListChecker();
			// "Ths" and both "tst" are misspelled, and Acme passes as a user word.
			TextTarget target = new TextTarget("Ths is a tst, a tst of Acme text", checker);
			SpellCheckDialog dialog = new SpellCheckDialog(workbenchShell(), checker);
			dialog.updateTarget(target);
			dialog.open();
			try {
				assertEquals("Spell Check", dialog.getShell().getText());
				assertEquals("Ths", dialog.misspelledField.getText());
				// Candidates come from the checker, and the first one fills the change-to field.
				assertArrayEquals(new String[] { "this" }, dialog.candidateList.getItems());
				assertEquals("this", dialog.changeToField.getText());
				assertFalse(dialog.optionsButton.isVisible());

				// 104 is the Change button: only the selected word is replaced, then the next
				// misspelling is selected.
				dialog.buttonPressed(104); // Change
				assertEquals("this is a tst, a tst of Acme text", target.text.toString());
				assertEquals("tst", dialog.misspelledField.getText());
				assertEquals("test", dialog.changeToField.getText());

				// 105 is Change All: every remaining "tst" becomes "test", after which no
				// misspelling is left.
				dialog.buttonPressed(105); // Change All
				assertEquals("this is a test, a test of Acme text", target.text.toString());
				assertEquals("Spell check completed", dialog.statusLabel.getText());
			} finally {
				dialog.close();
			}
		});
	}

	@Test
	void userDictionaryDialogAddsAndCancelRestores() throws Exception {
		onUi(() -> {
			WordListChecker checker = new WordListChecker();
			UserDictionaryDialog dialog = new UserDictionaryDialog(workbenchShell(), checker);
			// Non-blocking, so open returns and the test can go on while it is already on the UI
			// thread.
			dialog.setBlockOnOpen(false);
			dialog.open();
			assertEquals("Edit Dictionary", dialog.getShell().getText());
			assertArrayEquals(new String[] { "Acme" }, dialog.wordList.getItems());

			// A word already in the dictionary can be deleted but not added.
			dialog.wordField.setText("Acme");
			assertFalse(dialog.addButton.isEnabled());
			assertTrue(dialog.deleteButton.isEnabled());
			// Surrounding spaces are trimmed, as the word stored in the next step shows.
			dialog.wordField.setText(" colour ");
			assertTrue(dialog.addButton.isEnabled());
			// 101 is Add: the word reaches the checker at once, not only on OK.
			dialog.buttonPressed(101); // Add
			assertEquals(new TreeSet<String>(Arrays.asList("Acme", "colour")), checker.user);
			assertArrayEquals(new String[] { "Acme", "colour" }, dialog.wordList.getItems());

			// Cancel undoes the words added while the dialog was open.
			dialog.buttonPressed(org.eclipse.jface.dialogs.IDialogConstants.CANCEL_ID);
			assertEquals(new TreeSet<String>(Arrays.asList("Acme")), checker.user);
		});
	}

	@Test
	void anOldLanguageCodeWithoutJFrostCodeKeepsTheStoredLanguage() throws Exception {
		onUi(() -> {
			SpellCheckOptions options = SpellCheckOptions.getInstance();
			// This is the language before the change, whatever earlier tests stored.
			String language = options.getLanguage();
			// Writes an unknown code straight into the store, and getLanguage keeps answering the
			// previous language.
			SpellCheckPlugin.getDefault().getPreferenceStore().setValue("language", "klingon");
			assertEquals(language, options.getLanguage());
		});
	}

	@Test
	void preferencePageOffersEnglishAndStoresTheUserDictionary() throws Exception {
		onUi(() -> {
			SpellCheckPage page = new SpellCheckPage();
			page.init(PlatformUI.getWorkbench());
			page.setTitle("Spelling");
			// The page is wrapped in a one-node preference dialog so that its controls get
			// created.
			PreferenceManager manager = new PreferenceManager();
			manager.addToRoot(new PreferenceNode("spelling", page));
			PreferenceDialog dialog = new PreferenceDialog(workbenchShell(), manager);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// without the national-language dictionaries only the English ones are offered
				assertArrayEquals(new String[] { "English (Australian)", "English (United Kingdom)",
						"English (United States)" }, page.langCombo.getItems());
				SpellCheckOptions options = SpellCheckOptions.getInstance();
				// The default language is selected at first.
				assertEquals(options.getLanguageLabel(SpellCheckOptions.DEFAULT_LANG), page.langCombo.getText());
				assertEquals("addenda.dic", page.userDict.getText());

				// An empty dictionary name makes the page invalid.
				page.userDict.setText("");
				assertFalse(page.isValid());
				// Index 1 is the United Kingdom entry, stored as en-GB, and the dictionary name is
				// stored trimmed.
				page.langCombo.select(1);
				page.userDict.setText(" team.dic ");
				assertTrue(page.isValid());
				assertTrue(page.performOk());
				assertEquals("en-GB", options.getLanguage());
				assertEquals("team.dic", options.getUserDictionary());
			} finally {
				dialog.close();
			}
		});
	}
}

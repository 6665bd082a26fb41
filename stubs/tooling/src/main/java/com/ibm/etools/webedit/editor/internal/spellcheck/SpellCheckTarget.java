/* Stand-in for the page editor's spell-check target (the text being checked), which can't be had
   here: the members the spell-check dialog calls. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

import org.eclipse.swt.widgets.Shell;

public interface SpellCheckTarget {
    SpellCheckSelectionManager getSpellCheckSelectionManager();

    SpellCheckElement getAndSelectNextMisspelledElement(boolean fromStart) throws SpellCheckException;

    int findAndSelect(int start, String word) throws SpellCheckException;

    void replaceSelection(String text, Shell shell) throws SpellCheckException;

    void beginRecording(Object requester, String label);

    void endRecording(Object requester);

    boolean canPerformIgnore();

    boolean canPerformIgnoreAll();

    boolean canPerformChangeAll();

    SpellCheckOptionDialog getOptionDialog();

    void setSpellChecker(SpellChecker checker);
}

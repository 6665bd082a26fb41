/* Stand-in for the page editor's spell-checker interface, which can't be had here: the members the
   spell-check dialogs call. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

public interface SpellChecker {
    String[] getCandidates(SpellCheckElement element) throws SpellCheckException;

    void addWord(String word) throws SpellCheckException;

    void deleteWord(String word) throws SpellCheckException;

    String[] getUserWords() throws SpellCheckException;
}

/* Stand-in for the page editor's misspelled word, which can't be had here: the word. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

public class SpellCheckElement {
    private final String string;

    public SpellCheckElement(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}

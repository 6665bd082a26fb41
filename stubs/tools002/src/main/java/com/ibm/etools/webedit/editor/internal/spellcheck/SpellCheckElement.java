/* Stand-in for the page editor's misspelled word, which can't be had here: the word and where it
   starts in the checked text. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

public class SpellCheckElement {
    private final String string;
    private final int offset;

    public SpellCheckElement(String string, int offset) {
        this.string = string;
        this.offset = offset;
    }

    public String getString() {
        return string;
    }

    public int getOffset() {
        return offset;
    }
}

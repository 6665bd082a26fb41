/* Stand-in for the page editor's selection listener, which can't be had here. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

public interface SpellCheckSelectionListener {
    void selectionChanged();
}

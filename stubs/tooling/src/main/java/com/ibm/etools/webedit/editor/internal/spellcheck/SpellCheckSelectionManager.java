/* Stand-in for the page editor's selection manager, which can't be had here: no editor selection
   changes here, so its listeners are never told. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

public class SpellCheckSelectionManager {
    public void addSpellCheckSelectionListener(SpellCheckSelectionListener listener) {
    }

    public void removeSpellCheckSelectionListener(SpellCheckSelectionListener listener) {
    }
}

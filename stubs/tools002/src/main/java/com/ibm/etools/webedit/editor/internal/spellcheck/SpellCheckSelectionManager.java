/* Stand-in for the page editor's selection manager, which can't be had here: it keeps the
   listeners and tells each of a selection change. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpellCheckSelectionManager {
    private final List<SpellCheckSelectionListener> listeners = new CopyOnWriteArrayList<>();

    public void addSpellCheckSelectionListener(SpellCheckSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSpellCheckSelectionListener(SpellCheckSelectionListener listener) {
        listeners.remove(listener);
    }

    public void fireSelectionChanged() {
        for (SpellCheckSelectionListener listener : listeners)
            listener.selectionChanged();
    }
}

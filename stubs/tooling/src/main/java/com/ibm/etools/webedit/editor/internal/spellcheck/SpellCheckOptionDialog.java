/* Stand-in for the page editor's spell-check options dialog, which can't be had here: what the
   spell-check dialog's Options button opens. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

import org.eclipse.swt.widgets.Shell;

public interface SpellCheckOptionDialog {
    int open(Shell parent);
}

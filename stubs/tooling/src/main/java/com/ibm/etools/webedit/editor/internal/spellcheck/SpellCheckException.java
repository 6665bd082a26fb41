/* Stand-in for the page editor's spell-check exception, which can't be had here: it carries the
   status the dialogs show. */
package com.ibm.etools.webedit.editor.internal.spellcheck;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class SpellCheckException extends CoreException {
    private static final long serialVersionUID = 1L;

    public SpellCheckException(IStatus status) {
        super(status);
    }
}

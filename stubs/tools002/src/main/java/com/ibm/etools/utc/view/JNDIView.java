/* Stand-in for the test client's JNDI view, which can't be had here: the names it has looked up in
   the naming service, cleared by reset so the next display reads them again. */
package com.ibm.etools.utc.view;

import java.util.ArrayList;
import java.util.List;

public class JNDIView {
    private final List<String> names = new ArrayList<String>();

    public List<String> getNames() {
        return names;
    }

    public void reset() {
        names.clear();
    }
}

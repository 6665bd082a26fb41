/* Stand-in for the personalization UI's picker context, which can't be had here: the put that
   the pickers of tooling make to pass their settings. */
package com.ibm.websphere.personalization.ui.tag;

public interface IContext {
    void put(String key, Object value);
}

/* Stand-in for the test client's persistence view, which can't be had here: whether it shows
   persistence units or entities, and the entries it has read, cleared by refreshCache. */
package com.ibm.etools.utc.view;

import java.util.ArrayList;
import java.util.List;

public class JPAView {
    private boolean showEntities;
    private final List<String> cache = new ArrayList<String>();

    public boolean isShowingEntities() {
        return showEntities;
    }

    public List<String> getCache() {
        return cache;
    }

    public void switchDisplay() {
        showEntities = !showEntities;
    }

    public void refreshCache() {
        cache.clear();
    }
}

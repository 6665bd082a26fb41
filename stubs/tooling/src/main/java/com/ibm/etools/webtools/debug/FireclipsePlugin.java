/* Stand-in for the Fireclipse plug-in class, which can't be had here: the shared instance and the
   members the debug classes of tooling call. The browser launch and the marker view it drives in
   the IDE are not stood in for: showMarker and setCurrentLaunchConfiguration only keep their
   argument. */
package com.ibm.etools.webtools.debug;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FireclipsePlugin extends AbstractUIPlugin {
    private static FireclipsePlugin plugin;

    private final Set<String> urlPatterns = new LinkedHashSet<>();
    private final UrlsToFileTree urlsToFileTree = new UrlsToFileTree();
    private final Listeners listeners = new Listeners();
    private Object currentLaunchConfiguration;
    private IMarker shownMarker;

    public FireclipsePlugin() {
        plugin = this;
    }

    public static FireclipsePlugin getDefault() {
        return plugin;
    }

    public void setCurrentLaunchConfiguration(Object launchConfiguration) {
        this.currentLaunchConfiguration = launchConfiguration;
    }

    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    /** Adds the pattern and, when it is new, tells the listeners the whole list ("urlPatterns"). */
    public void addURLPattern(String pattern) {
        String[] patterns;
        synchronized (urlPatterns) {
            if (!urlPatterns.add(pattern)) {
                return;
            }
            patterns = urlPatterns.toArray(new String[0]);
        }
        listeners.fire(new PropertyChangeEvent(this, "urlPatterns", null, patterns));
    }

    public UrlsToFileTree getUrlsToFileTree() {
        return urlsToFileTree;
    }

    public void showMarker(IMarker marker) {
        this.shownMarker = marker;
    }

    private static final class Listeners extends EventManager {
        void add(IPropertyChangeListener listener) {
            addListenerObject(listener);
        }

        void fire(PropertyChangeEvent event) {
            for (Object listener : getListeners()) {
                ((IPropertyChangeListener) listener).propertyChange(event);
            }
        }
    }
}

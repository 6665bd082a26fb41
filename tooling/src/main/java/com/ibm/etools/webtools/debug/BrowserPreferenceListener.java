/*
 * Watches the instance-scope preference node of the Eclipse browser settings. On any change under
 * that node it drops the plugin's current launch configuration and resets the Firefox extension
 * installer. The constructor registers the listener, and stop must be called to unregister it, or
 * the node keeps holding this object.
 */
package com.ibm.etools.webtools.debug;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class BrowserPreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {
  private static String BROWSER_PREFERENCE_NAME = "org.eclipse.ui.browser"; //$NON-NLS-1$

  public BrowserPreferenceListener() {
    getBrowserPrefs().addPreferenceChangeListener(this);
  }

  public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
    FireclipsePlugin.getDefault().setCurrentLaunchConfiguration(null);
    FirefoxExtensionInstaller.resetInstaller();
  }

  public void stop() {
    getBrowserPrefs().removePreferenceChangeListener(this);
  }

  private static IEclipsePreferences getBrowserPrefs() {
    IPreferencesService service = Platform.getPreferencesService();
    IEclipsePreferences prefRoot = service.getRootNode();
    IEclipsePreferences browser = (IEclipsePreferences) prefRoot.node("instance") //$NON-NLS-1$
        .node(BROWSER_PREFERENCE_NAME);
    return browser;
  }
}

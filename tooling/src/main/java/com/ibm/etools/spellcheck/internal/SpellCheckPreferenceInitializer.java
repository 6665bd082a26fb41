package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.spellcheck.SpellCheckPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Default values of the spell-check preferences: the language chosen for the default locale and the
 * user dictionary's file name. Registered in the plug-in's plugin.xml.
 */
public class SpellCheckPreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		IPreferenceStore store = SpellCheckPlugin.getDefault().getPreferenceStore();
		store.setDefault(SpellCheckOptions.JFROST_PROP_LANGUAGE, SpellCheckOptions.DEFAULT_LANG);
		store.setDefault(SpellCheckOptions.JFROST_PROP_USER_DICTIONARY, SpellCheckOptions.JFROST_DEFAULT_USER_DICT);
	}
}

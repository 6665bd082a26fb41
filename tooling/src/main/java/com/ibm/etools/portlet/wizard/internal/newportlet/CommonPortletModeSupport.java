package com.ibm.etools.portlet.wizard.internal.newportlet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The portlet modes a new portlet supports, per markup type ("text/html" and so on), in the order
 * they were chosen in the wizard.
 */
public class CommonPortletModeSupport {
	private final Map<String, List<String>> modesByMarkup = new LinkedHashMap<String, List<String>>();

	public void addMode(String markup, String mode) {
		List<String> modes = modesByMarkup.computeIfAbsent(markup, k -> new ArrayList<String>());
		if (!modes.contains(mode))
			modes.add(mode);
	}

	public String[] getSupportedMarkupTypes() {
		return modesByMarkup.keySet().toArray(new String[0]);
	}

	public String[] getSupportedModes(String markup) {
		List<String> modes = modesByMarkup.get(markup);
		return modes == null ? new String[0] : modes.toArray(new String[0]);
	}

	/** Every mode of any markup, each once. */
	public String[] getAllSupportedModes() {
		Set<String> all = new LinkedHashSet<String>();
		for (List<String> modes : modesByMarkup.values())
			all.addAll(modes);
		return all.toArray(new String[0]);
	}
}

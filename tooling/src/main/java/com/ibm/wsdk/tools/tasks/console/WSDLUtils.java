package com.ibm.wsdk.tools.tasks.console;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.lang.model.SourceVersion;

/**
 * WSDL helpers of the console tasks: the Java package a target namespace maps to when no
 * namespace-to-package mapping is given.
 */
public class WSDLUtils {
	private WSDLUtils() {
	}

	/**
	 * The host's labels in reverse order without a leading "www", then the path's segments, each
	 * made a Java identifier in lower case: "http://www.acme.com/weather/v1" gives
	 * "com.acme.weather.v1", "urn:acme:weather" gives "acme.weather"; an empty namespace gives "".
	 */
	public static String namespaceURI2PackageName(String namespace) {
		if (namespace == null || namespace.length() == 0)
			return ""; //$NON-NLS-1$
		List<String> parts = new ArrayList<String>();
		URI uri = URI.create(namespace.replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
		if (uri.getHost() != null) {
			String host = uri.getHost().startsWith("www.") ? uri.getHost().substring(4) : uri.getHost(); //$NON-NLS-1$
			for (String label : host.split("\\.")) //$NON-NLS-1$
				parts.add(label);
			Collections.reverse(parts);
			if (uri.getPath() != null)
				for (String segment : uri.getPath().split("/")) //$NON-NLS-1$
					parts.add(segment);
		} else {
			String rest = uri.getSchemeSpecificPart();
			for (String segment : rest.split("[:/]")) //$NON-NLS-1$
				parts.add(segment);
		}
		StringBuilder name = new StringBuilder();
		for (String part : parts) {
			String identifier = part.toLowerCase().replaceAll("[^a-z0-9_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			if (identifier.length() == 0)
				continue;
			if (!Character.isJavaIdentifierStart(identifier.charAt(0)) || SourceVersion.isKeyword(identifier))
				identifier = "_" + identifier; //$NON-NLS-1$
			if (name.length() > 0)
				name.append('.');
			name.append(identifier);
		}
		return name.toString();
	}
}

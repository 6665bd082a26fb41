package com.ibm.rcl.reporting.util;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity of a parsed XML file to empty text, so that
 * reading a report definition never reads another file or URL.
 */
public class IgnoreExternalEntitiesInXML implements EntityResolver
{
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		return new InputSource(new StringReader(""));
	}
}

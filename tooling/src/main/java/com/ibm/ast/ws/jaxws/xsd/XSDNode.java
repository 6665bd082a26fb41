package com.ibm.ast.ws.jaxws.xsd;

import java.util.ArrayList;
import java.util.List;

/**
 * One schema document met while analyzing a WSDL or XSD, by its URI, with the schemas it
 * includes or imports.
 */
public class XSDNode {
	private final String uri;
	private final int depth;
	private final List<XSDNode> dependencies = new ArrayList<XSDNode>();

	public XSDNode(String uri, int depth) {
		this.uri = uri;
		this.depth = depth;
	}

	public String getURI() {
		return uri;
	}

	public int getDepth() {
		return depth;
	}

	public void addDependency(XSDNode node) {
		if (!dependencies.contains(node))
			dependencies.add(node);
	}

	public List<XSDNode> getDependencies() {
		return dependencies;
	}
}

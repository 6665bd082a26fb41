package com.ibm.ast.ws.jaxws.xsd.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A schema in the dependency graph, with the schemas it depends on directly.
 */
public class SchemaNode {
	private final String id;
	private final List<SchemaNode> dependencies = new ArrayList<SchemaNode>();

	public SchemaNode(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<SchemaNode> getDependencies() {
		return dependencies;
	}

	void addDependency(SchemaNode node) {
		if (node != this && !dependencies.contains(node))
			dependencies.add(node);
	}
}

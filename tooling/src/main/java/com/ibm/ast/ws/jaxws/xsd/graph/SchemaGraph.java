package com.ibm.ast.ws.jaxws.xsd.graph;

import java.util.Hashtable;

/**
 * The dependency graph of schemas, built from {from, to} pairs: "from" depends on "to". A pair
 * whose "from" is null only adds the "to" schema.
 */
public class SchemaGraph {
	private final Hashtable<String, SchemaNode> schemaNodes = new Hashtable<String, SchemaNode>();

	public SchemaGraph(String[][] dependencies) {
		for (String[] dependency : dependencies) {
			SchemaNode to = node(dependency[1]);
			if (dependency[0] != null && to != null)
				node(dependency[0]).addDependency(to);
		}
	}

	private SchemaNode node(String id) {
		if (id == null)
			return null;
		SchemaNode node = schemaNodes.get(id);
		if (node == null) {
			node = new SchemaNode(id);
			schemaNodes.put(id, node);
		}
		return node;
	}

	public Hashtable<String, SchemaNode> getSchemaNodes() {
		return schemaNodes;
	}

	/**
	 * Puts into found every schema the given one depends on, directly or through others; the
	 * schema itself is in it only when it lies on a cycle.
	 */
	public void gatherAllDependencies(String id, Hashtable<String, Boolean> found) {
		SchemaNode node = schemaNodes.get(id);
		if (node == null)
			return;
		for (SchemaNode dependency : node.getDependencies()) {
			if (found.put(dependency.getId(), Boolean.TRUE) == null)
				gatherAllDependencies(dependency.getId(), found);
		}
	}
}

package com.ibm.datatools.core.internal.ui.wizards;

import java.util.HashMap;
import java.util.Map;

/**
 * The database loaders, by the database product they serve. A product with no loader is reverse
 * engineered by schemas only.
 */
public class DatabaseLoaderRegistry {
	private static final DatabaseLoaderRegistry INSTANCE = new DatabaseLoaderRegistry();
	private final Map<String, IDatabaseLoader> loaders = new HashMap<String, IDatabaseLoader>();

	private DatabaseLoaderRegistry() {
	}

	public static DatabaseLoaderRegistry getInstance() {
		return INSTANCE;
	}

	public void register(String product, IDatabaseLoader loader) {
		loaders.put(product, loader);
	}

	public IDatabaseLoader getDatabaseLoader(String product) {
		return loaders.get(product);
	}
}

// Stand-in for the app's backend (not rebuilt here): the data file that its lookups start from.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/** stubs/backend/seed.json, read once; one top-level key per area of the app. */
final class Seed {

	private static JsonNode root;

	private Seed() {
	}

	/** The seed data of one area, a missing node (never null) when it has none. */
	static synchronized JsonNode get(String area) {
		if (root == null) {
			try {
				root = BackendServer.JSON.readTree(new File("stubs/backend/seed.json"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return root.path(area);
	}
}

/*
 * Builds file names from a random UUID without its dashes: 32 hex characters, a dot, then the
 * extension.
 */
package tools;

import java.util.UUID;

public class FileNameGenerator {
	/** A new unique file name with that extension. */
	public static String generate(String extension) {
		return UUID.randomUUID().toString().replace("-", "") + "." + extension;
	}
}

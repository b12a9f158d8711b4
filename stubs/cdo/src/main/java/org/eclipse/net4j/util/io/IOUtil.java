/* Stand-in for org.eclipse.net4j.util.io.IOUtil (Net4j): stream copying and recursive deletion. */
package org.eclipse.net4j.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class IOUtil {
	private IOUtil() {
	}

	/** Copies the whole input to the output; returns the number of bytes copied. */
	public static long copy(InputStream input, OutputStream output) {
		try {
			return input.transferTo(output);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes a file or a folder with its content; returns the number of files that could not be deleted. */
	public static int delete(File file) {
		int failures = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				failures += delete(child);
			}
		}
		if (file.exists() && !file.delete()) {
			failures++;
		}
		return failures;
	}
}

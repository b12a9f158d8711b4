package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads JSON bodies into objects.
 */
public final class JsonBodyReader {

	private JsonBodyReader() {
	}

	/**
	 * @param req
	 *            the request whose body is read
	 * @param type
	 *            the type of the body
	 * @return the body, <code>null</code> if it is empty
	 * @throws IOException
	 *             if the body cannot be read
	 */
	public static <T> T read(HttpServletRequest req, Class<T> type) throws IOException {
		return read(req.getInputStream(), type);
	}

	/**
	 * @param input
	 *            the JSON stream, read to its end
	 * @param type
	 *            the type of the body
	 * @return the body, <code>null</code> if it is empty
	 * @throws IOException
	 *             if the stream cannot be read
	 */
	public static <T> T read(InputStream input, Class<T> type) throws IOException {
		// Closing the reader also closes the given stream, the request's own stream included, so
		// the body can be read only once. Bytes are decoded as UTF-8 whatever charset the request
		// declares.
		try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
			// Gson gives null when the stream holds no JSON. Malformed JSON throws Gson's
			// unchecked JsonSyntaxException, not IOException.
			return new Gson().fromJson(reader, type);
		}
	}
}

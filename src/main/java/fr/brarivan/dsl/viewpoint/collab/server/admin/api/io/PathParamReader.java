package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the URL-decoded segments of the path info of a request: for <code>/repo1/P1</code>, "repo1" then "P1".
 */
public class PathParamReader {

	private final List<String> segments;

	/**
	 * @param req
	 *            the request
	 */
	public PathParamReader(HttpServletRequest req) {
		String pathInfo = req.getPathInfo();
		// Splitting happens before decoding. Empty segments are dropped, so "//repo1//P1/" reads
		// like "/repo1/P1", while an encoded "%2F" stays inside its segment. URLDecoder also turns
		// "+" into a space, and a bad "%" escape throws IllegalArgumentException.
		segments = pathInfo == null ? List.of()
				: Arrays.stream(pathInfo.split("/")).filter(segment -> !segment.isEmpty()) //$NON-NLS-1$
						.map(segment -> URLDecoder.decode(segment, StandardCharsets.UTF_8)).collect(Collectors.toList());
	}

	/**
	 * @param index
	 *            the index of a segment
	 * @return the segment, or an empty string if the path has no such segment
	 */
	public String getPathSegment(int index) {
		// Only indexes past the end give an empty string. A negative index still reaches get and
		// throws IndexOutOfBoundsException.
		return index < segments.size() ? segments.get(index) : ""; //$NON-NLS-1$
	}

	/**
	 * @return the number of segments
	 */
	public int getPathSize() {
		return segments.size();
	}
}

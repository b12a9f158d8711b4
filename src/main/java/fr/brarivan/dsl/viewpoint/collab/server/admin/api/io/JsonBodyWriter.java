/*
 * Serializes objects to JSON with Gson in three ways: into a servlet response, into a returned
 * string, or pretty-printed into a raw output stream. The servlet variant first logs the outcome
 * when the object is an AbstractResponse, at error level for status 400 and above and at trace
 * level otherwise, naming the remote user when one is present. It then sets the JSON content type
 * and streams UTF-8 JSON. An IOException while writing is logged and rethrown. Each call builds
 * its own Gson instance, so no state is shared between calls.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerCommonConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonBodyWriter {

	/**
	 * SLF4J fills the placeholders by position: the remote user first, then status, message and,
	 * in the ERROR variants, the error detail.
	 */
	public static final String REQUEST_SUCCESSFULLY_LOG_MESSAGE = "Request from '{}' processed successfully. Response: {} - '{}'"; //$NON-NLS-1$
	public static final String REQUEST_SUCCESSFUL_BUT_JSON_SERIALIZATION_FAILED_LOG_MESSAGE = "Request from '{}' successful but the response JSON serialization failed. Response: '{}'"; //$NON-NLS-1$
	public static final String REQUEST_FAILED_LOG_MESSAGE = "Request from '{}' failed. Response: {} - '{}'"; //$NON-NLS-1$
	public static final String REQUEST_FAILED_LOG_ERROR_MESSAGE = "Request from '{}' failed. Response: {} - '{}' - '{}'"; //$NON-NLS-1$
	/**
	 * The anonymous variants drop the leading user placeholder because no remote user is known.
	 */
	public static final String ANONYMOUS_REQUEST_SUCCESSFULLY_LOG_MESSAGE = "Anonymous request processed successfully. Response: {} - '{}'"; //$NON-NLS-1$
	public static final String ANONYMOUS_REQUEST_SUCCESSFUL_BUT_JSON_SERIALIZATION_FAILED_LOG_MESSAGE = "Anonymous request successful but the response JSON serialization failed. Response: '{}'"; //$NON-NLS-1$
	public static final String ANONYMOUS_REQUEST_FAILED_LOG_MESSAGE = "Anonymous request failed. Response: {} - '{}'"; //$NON-NLS-1$
	public static final String ANONYMOUS_REQUEST_FAILED_LOG_ERROR_MESSAGE = "Anonymous request failed. Response: {} - '{}' - '{}'"; //$NON-NLS-1$

	private JsonBodyWriter() {
	}

	/**
	 * Only an AbstractResponse is logged; any other object is serialized without a log line.
	 * classOfT is the type Gson serializes against. For example, an ErrorResponse with status 404
	 * and a null remoteUser is logged at error level with the anonymous message that includes the
	 * error detail.
	 */
	public static <T> void write(HttpServletResponse resp, Class<T> classOfT, Object toWrite, String remoteUser, String loggerName) throws IOException {
		if (toWrite instanceof AbstractResponse) {
			final AbstractResponse abstractResponse = (AbstractResponse) toWrite;
			final Logger logger = LoggerFactory.getLogger(loggerName);

			if (remoteUser == null) { // Here the request is not authenticated
				// SC_BAD_REQUEST is 400, so 400, 404 and 500 count as failures, while 200 or 302
				// reach only the trace line.
				if (abstractResponse.getStatus() >= HttpServletResponse.SC_BAD_REQUEST) {
					if (abstractResponse instanceof ErrorResponse) {
						final ErrorResponse errorResponse = (ErrorResponse) abstractResponse;
						logger.error(ANONYMOUS_REQUEST_FAILED_LOG_ERROR_MESSAGE, errorResponse.getStatus(), errorResponse.getMessage(), errorResponse.getError());
					} else {
						logger.error(ANONYMOUS_REQUEST_FAILED_LOG_MESSAGE, abstractResponse.getStatus(), abstractResponse.getMessage());
					}
				} else {
					logger.trace(ANONYMOUS_REQUEST_SUCCESSFULLY_LOG_MESSAGE, abstractResponse.getStatus(), abstractResponse.getMessage());
				}
			} else { // Here the request is authenticated
				if (abstractResponse.getStatus() >= HttpServletResponse.SC_BAD_REQUEST) {
					if (abstractResponse instanceof ErrorResponse) {
						final ErrorResponse errorResponse = (ErrorResponse) abstractResponse;
						logger.error(REQUEST_FAILED_LOG_ERROR_MESSAGE, remoteUser, errorResponse.getStatus(), errorResponse.getMessage(), errorResponse.getError());
					} else {
						logger.error(REQUEST_FAILED_LOG_MESSAGE, remoteUser, abstractResponse.getStatus(), abstractResponse.getMessage());
					}
				} else {
					logger.trace(REQUEST_SUCCESSFULLY_LOG_MESSAGE, remoteUser, abstractResponse.getStatus(), abstractResponse.getMessage());
				}
			}
		}

		final GsonBuilder gsonBuilder = new GsonBuilder();
		final Gson gson = gsonBuilder.create();
		// The header is added before anything is written to the body, while headers can still be
		// changed.
		resp.addHeader("Content-Type", AdminServerCommonConstants.CONTENT_TYPE_APPLICATION_JSON); //$NON-NLS-1$

		// Closing the JsonWriter also closes the OutputStreamWriter and the servlet stream, which
		// flushes the buffered characters; without it, part of the body could stay unsent.
		try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(resp.getOutputStream(), StandardCharsets.UTF_8))) {
			gson.toJson(toWrite, classOfT, writer);
		} catch (IOException e) {
			if (remoteUser == null) { // Here the request is not authenticated
				LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo") //$NON-NLS-1$
						.error(ANONYMOUS_REQUEST_SUCCESSFUL_BUT_JSON_SERIALIZATION_FAILED_LOG_MESSAGE, e.getMessage());
			} else { // Here the request is authenticated
				LoggerFactory.getLogger("fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.repo") //$NON-NLS-1$
						.error(REQUEST_SUCCESSFUL_BUT_JSON_SERIALIZATION_FAILED_LOG_MESSAGE, remoteUser, e.getMessage());
			}
			// The exception is rethrown after logging, so the caller still sees the write as
			// failed.
			throw e;
		}
	}

	@Deprecated
	public static <T> void write(HttpServletResponse resp, Class<T> classOfT, Object toWrite) throws IOException {
		// Passes "UnknownUser" as the remote user, so this overload's requests are logged on the
		// authenticated branch under that name rather than as anonymous.
		write(resp, classOfT, toWrite, "UnknownUser", "fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.others"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns compact JSON with no logging and no header, and throws nothing checked.
	 */
	public static <T> String write(Class<T> classOfT, Object toWrite) {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		final Gson gson = gsonBuilder.create();
		return gson.toJson(toWrite, classOfT);
	}

	/**
	 * Closing the writer at the end of the try block also closes the caller's output stream.
	 */
	public static <T> void write(OutputStream output, Class<T> classOfT, Object toWrite) throws IOException {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		final Gson gson = gsonBuilder.create();

		try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8))) {
			// This two-space indent on the supplied writer is what puts each nested level on its
			// own indented line.
			writer.setIndent("  "); //$NON-NLS-1$
			gson.toJson(toWrite, classOfT, writer);
		}
	}

}

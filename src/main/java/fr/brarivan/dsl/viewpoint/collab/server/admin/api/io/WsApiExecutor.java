/*
 * Runs a single admin web service call. The constructor reads the request path and converts its
 * segments into typed arguments. perform then calls the handler with those arguments, plus a JSON
 * body when one is requested, maps any exception to an error response with a matching status, and
 * writes the result as JSON. The action string is a format pattern filled with the parsed
 * arguments to build the success and failure messages.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.io;

import java.io.IOException;
import java.util.NoSuchElementException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.emf.cdo.common.util.CDOResourceNodeNotFoundException;

/**
 * Web service internal implementation class.
 *
 */
public class WsApiExecutor {
	
	/**
	 * Function capable of throwing any checked exception.
	 */
	@FunctionalInterface
	public interface UnsafeFunction<T, R> {
	    R apply(T t) throws Exception;
	}
	
	@FunctionalInterface
	public interface BiUnsafeFunction<T, U, R> {
	    R apply(T t, U u) throws Exception;
	}

	/**
	 * Empty default, so String.format on the action still works when no argument types are given.
	 */
	private static final Object[] NO_ARGS = new Object[] {};
	private String action;
	private Object[] args = NO_ARGS;
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private PathParamReader path;
	
	public WsApiExecutor(String action, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		this.response = resp;
		this.request = req;
		this.path = new PathParamReader(req);
		this.action = action;
	}

	
	/**
	 * Each segment i is converted to types[i]. An empty segment becomes null, and only Integer,
	 * Long and String are supported. An unsupported type or an unparsable number aborts with 400.
	 * For example, types (String, Integer) with the path "repo/12" give ["repo", 12].
	 */
	public WsApiExecutor(String action, HttpServletRequest req,
			HttpServletResponse resp, Class<?>... types) throws IOException {
		this(action, req, resp);
		
		args = new Object[types.length];
		for(int i = 0; i < types.length; i++) {
			String segment = path.getPathSegment(i);
			Class<?> type = types[i];
			try {
				if (segment.isEmpty()) {
					args[i] = null;
				} else if (type == Integer.class) {
					args[i] = Integer.valueOf(path.getPathSegment(i));
				} else if (type == Long.class) {
					args[i] = Long.valueOf(path.getPathSegment(i));
				} else if (type == String.class) {
					args[i] = path.getPathSegment(i);
				} else {
					abort(new UnsupportedOperationException(type + " on argument " + i));
				}
			}
			catch(NumberFormatException nbe) {
				abort(new IllegalArgumentException(type + " on argument " + i));
			}
		}
	}
	
	/**
	 * Writes the 400 JSON body before rethrowing, so the client gets an error even though
	 * construction fails. The caller must not write another response after this.
	 */
	void abort(RuntimeException fail) throws IOException {
		AbstractResponse msg = ResponseFactory.createBadRequestErrorResponse(getErrorMessage(), fail.getMessage());
		response.setStatus(msg.getStatus());
		JsonBodyWriter.write(response, msg.getClass(), msg);
		throw fail;
	}
	
	public int getPathSize() {
		return path.getPathSize();
	}
	

	public void setAction(String action) {
		this.action = action;
	}
	
	public String getSegment(int ix) {
		// Returns null past the end of the path instead of asking the reader for a missing
		// segment.
		return ix < getPathSize() ?  path.getPathSegment(ix) : null;
	}

	private String getErrorMessage() {
		return getActionMessage() + " failed.";
	}

	/**
	 * action is a format pattern. For example, "Starting %1$s" with args ["repo"] gives "Starting
	 * repo".
	 */
	public String getActionMessage() {
		return String.format(action, args);
	}
	
	public void perform(UnsafeFunction<Object[], AbstractResponse> exe) throws IOException {
		// The body-less variant passes a null body and ignores it in the adapted handler.
		doPerform(null, (args, discardBody) -> exe.apply(args));
	}

	public <I extends Object> void perform(Class<I> type, BiUnsafeFunction<Object[], I, AbstractResponse> exe) throws IOException {
		// The body is read before the handler runs.
		I body = JsonBodyReader.read(request, type);
		doPerform(body, exe);
	}

	private <I extends Object> void doPerform(I body, BiUnsafeFunction<Object[], I, AbstractResponse> exe) throws IOException {
		AbstractResponse result;

		// The catch order matters: NumberFormatException is an IllegalArgumentException and maps
		// to 400, missing elements or resources map to 404, unsupported operations map to 501, and
		// any other exception maps to 500.
		try {
			result = exe.apply(args, body);
		} catch (IllegalArgumentException re) {
			result = ResponseFactory.createBadRequestErrorResponse(getErrorMessage(), re.getMessage());
		} catch (NoSuchElementException | CDOResourceNodeNotFoundException rnf) {
			result = ResponseFactory.createNotFoundErrorResponse(getErrorMessage(), rnf.getMessage());
		} catch (UnsupportedOperationException unsup) {
			result = ResponseFactory.createErrorResponse(getErrorMessage(), HttpServletResponse.SC_NOT_IMPLEMENTED,
					unsup.getMessage());
		} catch (Exception oops) {
			result = ResponseFactory.createInternalServerErrorResponse(getErrorMessage(), oops.getMessage());
		}

		// A handler that leaves the message empty gets the formatted action message instead.
		if (result.getMessage() == null || result.getMessage().isEmpty()) {
			result.setMessage(getActionMessage());
		}
		response.setStatus(result.getStatus());
		JsonBodyWriter.write(response, result.getClass(), result);
	}
	
}

/*
 * Answers a GET with a JSON object whose single "message" property reports the restart. The
 * handler sets status 200 on success or 500 if building the reply fails, and writes the body on
 * either path.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The GET service for the admin server to restart the admin server.
 */
public class RestartCommandResource extends HttpServlet {
	
	/** Generated SUID. */
	private static final long serialVersionUID = -3309231937413701303L;
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		GsonBuilder gsonBuilder = new GsonBuilder();
	    // Without this, Gson would write characters such as '<', '>' or '=' in the message as
	    // unicode escapes.
	    gsonBuilder.disableHtmlEscaping();
		final Gson gson = gsonBuilder.create();
		JsonObject result = new JsonObject();
		try {
			result.addProperty("message", "The server is restarting...");
			resp.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			result.addProperty("message", "An error occured the server is not able to restart.");
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// Because this runs in finally, a JSON body is sent on both the success path and the
			// error path. The status is set before this write.
			resp.getOutputStream().print(gson.toJson(result));
		}
	}

}

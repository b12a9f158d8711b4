/* Stand-in for org.eclipse.net4j.ws.jetty.Net4jWebSocketServlet (Net4j WebSocket transport): a plain servlet at the
   transport's path; it answers that a WebSocket upgrade is required (no WebSocket protocol is served). */
package org.eclipse.net4j.ws.jetty;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Net4jWebSocketServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setStatus(426);
		resp.setHeader("Upgrade", "websocket");
		resp.setContentType("text/plain");
		resp.getWriter().println("Net4j WebSocket transport: a WebSocket upgrade is required.");
	}
}

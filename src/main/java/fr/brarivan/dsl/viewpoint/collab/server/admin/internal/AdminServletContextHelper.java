/*
 * Declares, as an OSGi component, a whiteboard servlet context named "REST_ADMIN" rooted at "/";
 * it adds no behaviour to the default ServletContextHelper.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal;

import static org.osgi.service.http.whiteboard.HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_NAME;
import static org.osgi.service.http.whiteboard.HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_PATH;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.http.context.ServletContextHelper;

@Component(property={
        HTTP_WHITEBOARD_CONTEXT_NAME + "=" + "REST_ADMIN",
        HTTP_WHITEBOARD_CONTEXT_PATH + "=/"
})
public class AdminServletContextHelper extends ServletContextHelper {

}

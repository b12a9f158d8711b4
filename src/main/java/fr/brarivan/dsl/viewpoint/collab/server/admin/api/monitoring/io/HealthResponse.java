package fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring.io;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Define the healthcheck response.
 */
public class HealthResponse extends AbstractResponse {

}

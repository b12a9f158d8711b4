package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Used to send a response to the close command request.
 */
public class CloseCommandResponse extends AbstractResponse {
}

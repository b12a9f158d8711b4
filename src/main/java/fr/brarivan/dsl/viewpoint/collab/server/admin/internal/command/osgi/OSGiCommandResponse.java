package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.osgi;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;
import java.util.List;

/**
 * Response to an OSGi console command.
 */
public class OSGiCommandResponse extends AbstractResponse {

	/** The command. */
	private String command;

	/** The parameters of the command. */
	private List<Object> parameters;

	/** The output of the command. */
	private String result;

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param command
	 *            the command
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * @return the parameters of the command
	 */
	public List<Object> getParameters() {
		return parameters;
	}

	/**
	 * @param parameters
	 *            the parameters of the command
	 */
	public void setParameters(List<Object> parameters) {
		// The list is stored as given, not copied: later changes by the caller show in this
		// response, and null stays null.
		this.parameters = parameters;
	}

	/**
	 * @return the output of the command
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the output of the command
	 */
	public void setResult(String result) {
		// The whole output of the command as one string, null until set.
		this.result = result;
	}
}

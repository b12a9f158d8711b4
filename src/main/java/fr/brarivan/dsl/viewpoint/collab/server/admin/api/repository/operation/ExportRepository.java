/*
 * Holds the options of a repository export: whether the export must be encrypted and which
 * password to use, through plain accessors.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.operation;

public class ExportRepository {

	private boolean encryption;

	private String password;

	public boolean needsEncryption() {
		return encryption;
	}

	public void setEncryption(boolean activateEncryption) {
		this.encryption = activateEncryption;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}

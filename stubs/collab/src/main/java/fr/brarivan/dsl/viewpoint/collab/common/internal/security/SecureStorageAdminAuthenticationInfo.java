/* Stand-in for fr.brarivan.dsl.viewpoint.collab.common.internal.security.SecureStorageAdminAuthenticationInfo:
 * one REST admin read from secure storage, with its hashed tokens. */
package fr.brarivan.dsl.viewpoint.collab.common.internal.security;

import java.util.Map;

/** A REST admin: its id and its hashed tokens by token name. */
public class SecureStorageAdminAuthenticationInfo {

	private final String userID;

	private final Map<String, char[]> tokens;

	public SecureStorageAdminAuthenticationInfo(String userID, Map<String, char[]> tokens) {
		this.userID = userID;
		this.tokens = tokens;
	}

	public String getUserID() {
		return userID;
	}

	public Map<String, char[]> getTokens() {
		return tokens;
	}
}

package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.security;

import fr.brarivan.dsl.viewpoint.collab.common.internal.security.TokenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jetty.util.security.Credential;

/**
 * Encapsulates encrypted tokens for comparison.
 *
 */
public class TokenCredential extends Credential {

	private static final long serialVersionUID = 8947261422880224152L;

	private List<char[]> tokens;

	private TokenManager tokenManager;

	/**
	 * Creates a new token credential, to be stored in the store.
	 * 
	 * @param tokens
	 *            the encrypted tokens accepted by this credential
	 * @param tokenManager
	 *            the manager used to encrypt the checked credentials
	 */
	public TokenCredential(Collection<char[]> tokens, TokenManager tokenManager) {
		// The tokens are copied, so later changes to the caller's collection do not affect this
		// credential.
		this.tokens = new ArrayList<>(tokens);
		this.tokenManager = Objects.requireNonNull(tokenManager);

	}

	@Override
	public boolean check(Object credentials) {
		if (credentials instanceof String) {

			for (char[] token : tokens) {
				// The submitted value is encrypted and compared with the stored encrypted tokens.
				// Non-String credentials are always rejected.
				Optional<char[]> optionalEncrypted = tokenManager.encrypt(((String) credentials).toCharArray());

				if (optionalEncrypted.isPresent() && Arrays.equals(token, optionalEncrypted.get())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tokens.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// True only for a String whose encryption matches a stored token. Another TokenCredential
		// is never equal to this one.
		return check(obj);
	}
}

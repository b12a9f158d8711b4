/* Stand-in for fr.brarivan.dsl.viewpoint.collab.common.internal.security.TokenManager: hashes admin tokens
 * (SHA-256, hex) so that only hashes are stored and compared. */
package fr.brarivan.dsl.viewpoint.collab.common.internal.security;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Optional;

/** Hashes tokens; the same token always gives the same hash. */
public class TokenManager {

	/** @return the hash of the token, empty when the token is null or empty */
	public Optional<char[]> encrypt(char[] token) {
		if (token == null || token.length == 0) {
			return Optional.empty();
		}
		try {
			ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(token));
			byte[] data = Arrays.copyOf(bytes.array(), bytes.limit());
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
			Arrays.fill(data, (byte) 0);
			return Optional.of(HexFormat.of().formatHex(hash).toCharArray());
		} catch (NoSuchAlgorithmException e) {
			return Optional.empty();
		}
	}
}

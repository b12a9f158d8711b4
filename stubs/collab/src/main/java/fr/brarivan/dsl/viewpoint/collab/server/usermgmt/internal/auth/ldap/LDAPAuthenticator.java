/* Stand-in for fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap.LDAPAuthenticator: authenticates a
 * user by a JNDI simple bind on the configured LDAP server, with the DN built from the DN pattern. */
package fr.brarivan.dsl.viewpoint.collab.server.usermgmt.internal.auth.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.net4j.util.security.IAuthenticator;

/** Binds to the LDAP server as the user: a successful bind authenticates. With TLS, StartTLS comes first. */
public class LDAPAuthenticator implements IAuthenticator {

	private final LDAPAuthenticatorConfig config;

	public LDAPAuthenticator(LDAPAuthenticatorConfig config) {
		this.config = config;
	}

	@Override
	public void authenticate(String userID, char[] password) throws SecurityException {
		if (userID == null || userID.isEmpty() || password == null || password.length == 0) {
			// An empty password would be an anonymous bind, which LDAP servers accept.
			throw new SecurityException("User ID and password are required");
		}
		String dn = config.getDnPattern().replace("{0}", escape(userID));
		Hashtable<String, Object> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, config.getUrl());
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		LdapContext context = null;
		try {
			if (config.isTlsEnabled()) {
				context = new InitialLdapContext(env, null);
				StartTlsResponse tls = (StartTlsResponse) context.extendedOperation(new StartTlsRequest());
				tls.negotiate(createSocketFactory());
				context.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
				context.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
				context.addToEnvironment(Context.SECURITY_CREDENTIALS, password.clone());
				context.reconnect(null);
			} else {
				env.put(Context.SECURITY_AUTHENTICATION, "simple");
				env.put(Context.SECURITY_PRINCIPAL, dn);
				env.put(Context.SECURITY_CREDENTIALS, password.clone());
				context = new InitialLdapContext(env, null);
			}
		} catch (NamingException | IOException | GeneralSecurityException e) {
			throw new SecurityException("LDAP authentication failed for " + userID + ": " + e.getMessage(), e);
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (NamingException e) {
					// Nothing to do
				}
			}
		}
	}

	private SSLSocketFactory createSocketFactory() throws IOException, GeneralSecurityException {
		String path = config.getTrustStorePath();
		if (path == null || path.isEmpty() || "null".equals(path)) {
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		String passphrase = config.getTrustStorePassphrase();
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			trustStore.load(in, passphrase == null || "null".equals(passphrase) ? null : passphrase.toCharArray());
		}
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trustStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	/** Escapes the characters that are special in a DN attribute value (RFC 4514). */
	private static String escape(String value) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ("\\,+\"<>;=".indexOf(c) >= 0 || (i == 0 && (c == ' ' || c == '#')) || (i == value.length() - 1 && c == ' ')) {
				result.append('\\');
			}
			result.append(c);
		}
		return result.toString();
	}
}

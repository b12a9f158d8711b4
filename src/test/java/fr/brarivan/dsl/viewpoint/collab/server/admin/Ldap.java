package fr.brarivan.dsl.viewpoint.collab.server.admin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * An in-process LDAP server holding the users alice and bob (passwords "alice-pw", "bob-pw") under
 * ou=people,dc=example,dc=com.
 */
final class Ldap {

	static final String DN_PATTERN = "uid={0},ou=people,dc=example,dc=com";

	private static InMemoryDirectoryServer server;

	private Ldap() {
	}

	/** @return the URL of the started server */
	static synchronized String url() throws Exception {
		// Started once, on the first call, and shared by every test of the run; synchronized keeps
		// two calls from both starting it.
		if (server == null) {
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
			// Port 0 lets the system choose a free port, which getListenPort reads back.
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
			server = new InMemoryDirectoryServer(config);
			server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
			server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
			for (String user : new String[] {"alice", "bob"}) {
				server.add("dn: uid=" + user + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + user,
						"cn: " + user, "sn: " + user, "userPassword: " + user + "-pw");
			}
			server.startListening();
		}
		return "ldap://localhost:" + server.getListenPort();
	}

	/** @return the authentication data of an LDAP repository, with extra JSON members */
	static String data(String extra) throws Exception {
		// extra is inserted as is before the closing brace, so a non-empty extra must start with a
		// comma.
		return "{\"url\":\"" + url() + "\",\"dnPattern\":\"" + DN_PATTERN + "\"" + extra + "}";
	}
}

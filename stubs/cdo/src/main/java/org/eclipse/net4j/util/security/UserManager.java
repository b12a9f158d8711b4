/* Stand-in for org.eclipse.net4j.util.security.UserManager (Net4j): users and passwords in memory, loaded on activation
   and saved on each change through the load/save hooks; authenticates against them. */
package org.eclipse.net4j.util.security;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class UserManager extends Lifecycle implements IUserManager, IAuthenticator {
	protected final Map<String, char[]> users = new LinkedHashMap<>();

	@Override
	public synchronized void addUser(String userID, char[] password) {
		users.put(userID, password);
		save(users);
	}

	@Override
	public synchronized void removeUser(String userID) {
		if (users.remove(userID) != null) {
			save(users);
		}
	}

	@Override
	public void authenticate(String userID, char[] password) throws SecurityException {
		char[] expected;
		synchronized (this) {
			expected = users.get(userID);
		}
		if (expected == null || password == null || !Arrays.equals(expected, password)) {
			throw new SecurityException("Access denied for user " + userID);
		}
	}

	@Override
	protected void doActivate() throws Exception {
		super.doActivate();
		synchronized (this) {
			users.clear();
			load(users);
		}
	}

	/** Fills the map with the persisted users; nothing by default. */
	protected void load(Map<String, char[]> users) {
	}

	/** Persists the users; nothing by default. */
	protected void save(Map<String, char[]> users) {
	}
}

/*
 * Checks the private CDORepositoryUtil.aggregateStatuses, reached through reflection, and the
 * public convertCredentialsToProperties against small inputs.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.CDORepositoryUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

/**
 * The rules the repository jobs rest on: how the statuses of the managers' hooks add up, how credentials become
 * properties.
 */
class RepositoryRulesTest {

	private static IStatus aggregate(IStatus... statuses) throws Exception {
		// Looks the method up by name with a List parameter; setAccessible allows invoke to run
		// it, with null as the target because it is static.
		Method aggregate = CDORepositoryUtil.class.getDeclaredMethod("aggregateStatuses", List.class);
		aggregate.setAccessible(true);
		return (IStatus) aggregate.invoke(null, List.of(statuses));
	}

	@Test
	void statusesAddUpToTheWorstOne() throws Exception {
		// No status gives the shared OK_STATUS, a single status comes back as the same object, and
		// all-OK input gives OK_STATUS itself.
		assertSame(Status.OK_STATUS, aggregate());
		IStatus warning = Status.warning("w");
		assertSame(warning, aggregate(warning));
		assertSame(Status.OK_STATUS, aggregate(Status.OK_STATUS, Status.OK_STATUS));
		// Worked case: OK, a warning and two errors give a MultiStatus of severity ERROR, whose
		// message is the first error's and whose children are all four inputs.
		IStatus worst = aggregate(Status.OK_STATUS, warning, Status.error("first"), Status.error("second"));
		assertTrue(worst instanceof MultiStatus);
		assertEquals(IStatus.ERROR, worst.getSeverity());
		assertEquals("first", worst.getMessage());
		assertEquals(4, worst.getChildren().length);
	}

	@Test
	void credentialsBecomePropertiesInOrder() {
		Map<String, String> properties = CDORepositoryUtil.convertCredentialsToProperties(
				List.of(Map.of("login", "a", "password", "1"), Map.of("login", "b"), Map.of("login", "a", "password", "2")));
		assertEquals(List.of("a", "b"), List.copyOf(properties.keySet()));
		assertEquals("2", properties.get("a"));
		assertEquals("", properties.get("b"));
	}
}

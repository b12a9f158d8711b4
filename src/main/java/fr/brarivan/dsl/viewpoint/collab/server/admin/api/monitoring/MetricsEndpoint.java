/*
 * Reports JVM memory and processor figures as JSON. Heap and non-heap usage are read from the
 * platform memory bean. Free memory, total memory and the processor count are read from the
 * Runtime. A fresh snapshot is taken on every GET and written with status 200 through
 * JsonBodyWriter.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.IAdminServlet;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring.io.MetricsResponse;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Return useful metrics like the max, init, committed and used memory of the Java Heap or NonHeap memory, the total
 * free and available memory of the JRE as well as the number of processors available to the JVM.
 */
public class MetricsEndpoint extends HttpServlet implements IAdminServlet {

	public static final String ALIAS = "/monitoring/metrics"; //$NON-NLS-1$

	private static final long serialVersionUID = -5959244736207365711L;

	/**
	 * The bean is fetched once per servlet instance. It is only a handle, so each request still
	 * reads current values through it.
	 */
	private final MemoryMXBean memBean;
	private final Runtime runtime = Runtime.getRuntime();

	public MetricsEndpoint() {
		memBean = ManagementFactory.getMemoryMXBean();
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Heap and non-heap usage are each captured once, so the four values set from a snapshot
		// come from the same moment.
		final MemoryUsage heapMemoryUsage = memBean.getHeapMemoryUsage();
		final MemoryUsage nonHeapMemoryUsage = memBean.getNonHeapMemoryUsage();

		final MetricsResponse response = new MetricsResponse();
		response.setStatus(HttpServletResponse.SC_OK);
		response.setMessage("Collected metrics"); //$NON-NLS-1$

		// MemoryUsage reports -1 for max when no limit is defined, and that value is passed
		// through unchanged.
		response.setHeapMax(heapMemoryUsage.getMax());
		response.setHeapInit(heapMemoryUsage.getInit());
		response.setHeapCommitted(heapMemoryUsage.getCommitted());
		response.setHeapUsed(heapMemoryUsage.getUsed());
		response.setNonHeapMax(nonHeapMemoryUsage.getMax());
		response.setNonHeapInit(nonHeapMemoryUsage.getInit());
		response.setNonHeapCommitted(nonHeapMemoryUsage.getCommitted());
		response.setNonHeapUsed(nonHeapMemoryUsage.getUsed());
		// freeMemory is the unused part of the currently allocated heap, and totalMemory is the
		// currently allocated heap, not the maximum the JVM may grow to.
		response.setTotalFree(runtime.freeMemory());
		response.setTotalAvailable(runtime.totalMemory());
		response.setProcessors(runtime.availableProcessors());

		JsonBodyWriter.write(resp, response.getClass(), response, req.getRemoteUser(), "fr.brarivan.dsl.viewpoint.collab.server.operation.rest.admin.others");
	}

}

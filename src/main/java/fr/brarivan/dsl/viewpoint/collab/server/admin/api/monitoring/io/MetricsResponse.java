package fr.brarivan.dsl.viewpoint.collab.server.admin.api.monitoring.io;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.AbstractResponse;

/**
 * Memory and processor metrics of the server.
 */
public class MetricsResponse extends AbstractResponse {

	/** The maximum heap. */
	private long heapMax;

	/** The initial heap. */
	private long heapInit;

	/** The committed heap. */
	private long heapCommitted;

	/** The used heap. */
	private long heapUsed;

	/** The maximum non-heap memory. */
	private long nonHeapMax;

	/** The initial non-heap memory. */
	private long nonHeapInit;

	/** The committed non-heap memory. */
	private long nonHeapCommitted;

	/** The used non-heap memory. */
	private long nonHeapUsed;

	/** The free memory. */
	private long totalFree;

	/** The memory reserved by the JVM. */
	private long totalAvailable;

	/** The number of processors. */
	private int processors;

	/**
	 * @return the maximum heap
	 */
	public long getHeapMax() {
		// The values are independent longs set by the caller. Nothing here ties them together, for
		// example used to committed to max, and any field never set stays 0.
		return heapMax;
	}

	/**
	 * @param heapMax
	 *            the maximum heap
	 */
	public void setHeapMax(long heapMax) {
		this.heapMax = heapMax;
	}

	/**
	 * @return the initial heap
	 */
	public long getHeapInit() {
		return heapInit;
	}

	/**
	 * @param heapInit
	 *            the initial heap
	 */
	public void setHeapInit(long heapInit) {
		this.heapInit = heapInit;
	}

	/**
	 * @return the committed heap
	 */
	public long getHeapCommitted() {
		return heapCommitted;
	}

	/**
	 * @param heapCommitted
	 *            the committed heap
	 */
	public void setHeapCommitted(long heapCommitted) {
		this.heapCommitted = heapCommitted;
	}

	/**
	 * @return the used heap
	 */
	public long getHeapUsed() {
		return heapUsed;
	}

	/**
	 * @param heapUsed
	 *            the used heap
	 */
	public void setHeapUsed(long heapUsed) {
		this.heapUsed = heapUsed;
	}

	/**
	 * @return the maximum non-heap memory
	 */
	public long getNonHeapMax() {
		return nonHeapMax;
	}

	/**
	 * @param nonHeapMax
	 *            the maximum non-heap memory
	 */
	public void setNonHeapMax(long nonHeapMax) {
		this.nonHeapMax = nonHeapMax;
	}

	/**
	 * @return the initial non-heap memory
	 */
	public long getNonHeapInit() {
		return nonHeapInit;
	}

	/**
	 * @param nonHeapInit
	 *            the initial non-heap memory
	 */
	public void setNonHeapInit(long nonHeapInit) {
		this.nonHeapInit = nonHeapInit;
	}

	/**
	 * @return the committed non-heap memory
	 */
	public long getNonHeapCommitted() {
		return nonHeapCommitted;
	}

	/**
	 * @param nonHeapCommitted
	 *            the committed non-heap memory
	 */
	public void setNonHeapCommitted(long nonHeapCommitted) {
		this.nonHeapCommitted = nonHeapCommitted;
	}

	/**
	 * @return the used non-heap memory
	 */
	public long getNonHeapUsed() {
		return nonHeapUsed;
	}

	/**
	 * @param nonHeapUsed
	 *            the used non-heap memory
	 */
	public void setNonHeapUsed(long nonHeapUsed) {
		this.nonHeapUsed = nonHeapUsed;
	}

	/**
	 * @return the free memory
	 */
	public long getTotalFree() {
		return totalFree;
	}

	/**
	 * @param totalFree
	 *            the free memory
	 */
	public void setTotalFree(long totalFree) {
		this.totalFree = totalFree;
	}

	/**
	 * @return the memory reserved by the JVM
	 */
	public long getTotalAvailable() {
		return totalAvailable;
	}

	/**
	 * @param totalAvailable
	 *            the memory reserved by the JVM
	 */
	public void setTotalAvailable(long totalAvailable) {
		this.totalAvailable = totalAvailable;
	}

	/**
	 * @return the number of processors
	 */
	public int getProcessors() {
		// The processor count is an int, unlike the memory values, which are longs.
		return processors;
	}

	/**
	 * @param processors
	 *            the number of processors
	 */
	public void setProcessors(int processors) {
		this.processors = processors;
	}
}

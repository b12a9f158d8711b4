/* Stand-in for org.eclipse.emf.cdo.server.StoreThreadLocal (CDO): the store accessor of the current thread. */
package org.eclipse.emf.cdo.server;

public final class StoreThreadLocal {
	private static final ThreadLocal<IStoreAccessor> ACCESSOR = new ThreadLocal<>();

	private StoreThreadLocal() {
	}

	public static void setAccessor(IStoreAccessor accessor) {
		ACCESSOR.set(accessor);
	}

	public static IStoreAccessor getAccessor() {
		return ACCESSOR.get();
	}

	public static void release() {
		ACCESSOR.remove();
	}
}

/* Stand-in for org.eclipse.emf.cdo.common.id.CDOIDUtil (CDO): makes numeric object ids. */
package org.eclipse.emf.cdo.common.id;

public final class CDOIDUtil {
	private CDOIDUtil() {
	}

	public static CDOID createLong(long value) {
		return new LongID(value);
	}

	public static long getLong(CDOID id) {
		return id == null ? 0L : id.toLong();
	}

	private static final class LongID implements CDOID {
		private final long value;

		LongID(long value) {
			this.value = value;
		}

		@Override
		public long toLong() {
			return value;
		}

		@Override
		public int compareTo(CDOID o) {
			return Long.compare(value, o.toLong());
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof LongID && ((LongID) obj).value == value;
		}

		@Override
		public int hashCode() {
			return Long.hashCode(value);
		}

		@Override
		public String toString() {
			return "OID" + value;
		}
	}
}

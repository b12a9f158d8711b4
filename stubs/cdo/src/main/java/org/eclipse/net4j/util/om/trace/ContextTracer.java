/* Stand-in for org.eclipse.net4j.util.om.trace.ContextTracer (Net4j): an OMTracer bound to a class. */
package org.eclipse.net4j.util.om.trace;

public class ContextTracer {
	private final OMTracer tracer;

	private final Class<?> context;

	public ContextTracer(OMTracer tracer, Class<?> context) {
		this.tracer = tracer;
		this.context = context;
	}

	public boolean isEnabled() {
		return tracer.isEnabled();
	}

	public void trace(String message) {
		if (isEnabled()) {
			tracer.trace(context, message);
		}
	}
}

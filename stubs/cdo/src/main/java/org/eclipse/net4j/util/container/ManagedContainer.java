/* Stand-in for org.eclipse.net4j.util.container.ManagedContainer (Net4j): the IManagedContainer implementation. */
package org.eclipse.net4j.util.container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.net4j.util.event.INotifier;
import org.eclipse.net4j.util.factory.IFactory;
import org.eclipse.net4j.util.lifecycle.ILifecycleEvent;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;

public class ManagedContainer extends Container<Object> implements IManagedContainer {
	private final Map<List<String>, IFactory> factories = new LinkedHashMap<>();

	private final Map<List<String>, Object> elements = new LinkedHashMap<>();

	/** Removes elements from the container when they are deactivated. */
	private final IListener deactivationListener = new IListener() {
		@Override
		public void notifyEvent(IEvent event) {
			if (event instanceof ILifecycleEvent && ((ILifecycleEvent) event).getKind() == ILifecycleEvent.Kind.DEACTIVATED) {
				String[] key = getElementKey(event.getSource());
				if (key != null) {
					removeElement(key[0], key[1], key[2]);
				}
			}
		}
	};

	@Override
	public synchronized void registerFactory(IFactory factory) {
		factories.put(List.of(factory.getProductGroup(), factory.getType()), factory);
		if (factory instanceof ContainerAware) {
			((ContainerAware) factory).setManagedContainer(this);
		}
	}

	@Override
	public synchronized IFactory getFactory(String productGroup, String factoryType) {
		IFactory factory = factories.get(List.of(productGroup, factoryType));
		if (factory == null) {
			factory = findFactory(productGroup, factoryType);
			if (factory == null) {
				throw new IllegalStateException("Factory not found: " + productGroup + "[" + factoryType + "]");
			}
			if (factory instanceof ContainerAware) {
				((ContainerAware) factory).setManagedContainer(this);
			}
			factories.put(List.of(productGroup, factoryType), factory);
		}
		return factory;
	}

	/** Hook for containers that find factories elsewhere (extension registry). */
	protected IFactory findFactory(String productGroup, String factoryType) {
		return null;
	}

	@Override
	public synchronized Object[] getElements() {
		return elements.values().toArray();
	}

	@Override
	public Object[] getElements(String productGroup) {
		return getElements(productGroup, null);
	}

	@Override
	public synchronized Object[] getElements(String productGroup, String factoryType) {
		List<Object> result = new ArrayList<>();
		elements.forEach((key, element) -> {
			if (key.get(0).equals(productGroup) && (factoryType == null || key.get(1).equals(factoryType))) {
				result.add(element);
			}
		});
		return result.toArray();
	}

	@Override
	public synchronized Object getElement(String productGroup, String factoryType, String description) {
		Object element = elements.get(key(productGroup, factoryType, description));
		if (element == null) {
			element = getFactory(productGroup, factoryType).create(description);
			// The new product is activated directly here, while Net4j's ManagedContainer first
			// passes it through its registered element post processors, which this stub does not
			// have.
			LifecycleUtil.activate(element);
			putElement(productGroup, factoryType, description, element);
		}
		return element;
	}

	@Override
	public Object putElement(String productGroup, String factoryType, String description, Object element) {
		Object old;
		synchronized (this) {
			old = elements.put(key(productGroup, factoryType, description), element);
		}
		if (old != null && old != element) {
			unlisten(old);
			fireElementRemovedEvent(old);
		}
		if (old != element) {
			if (element instanceof INotifier) {
				((INotifier) element).addListener(deactivationListener);
			}
			fireElementAddedEvent(element);
		}
		return old;
	}

	@Override
	public Object removeElement(String productGroup, String factoryType, String description) {
		Object element;
		synchronized (this) {
			element = elements.remove(key(productGroup, factoryType, description));
		}
		if (element != null) {
			unlisten(element);
			fireElementRemovedEvent(element);
		}
		return element;
	}

	@Override
	public synchronized String[] getElementKey(Object element) {
		for (Map.Entry<List<String>, Object> entry : elements.entrySet()) {
			if (entry.getValue() == element) {
				return entry.getKey().toArray(new String[3]);
			}
		}
		return null;
	}

	@Override
	protected void doDeactivate() throws Exception {
		List<Object> all = new ArrayList<>(List.of(getElements()));
		Collections.reverse(all);
		for (Object element : all) {
			LifecycleUtil.deactivate(element);
		}
		synchronized (this) {
			elements.clear();
		}
	}

	private void unlisten(Object element) {
		if (element instanceof INotifier) {
			((INotifier) element).removeListener(deactivationListener);
		}
	}

	private static List<String> key(String productGroup, String factoryType, String description) {
		return List.of(productGroup, factoryType, String.valueOf(description));
	}
}

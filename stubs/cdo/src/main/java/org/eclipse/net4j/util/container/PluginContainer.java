/* Stand-in for org.eclipse.net4j.internal.util.container.PluginContainer (Net4j): finds factories in the org.eclipse.net4j.util.factories extension point. */
package org.eclipse.net4j.util.container;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.net4j.util.factory.IFactory;

final class PluginContainer extends ManagedContainer implements IPluginContainer {
	static final String FACTORIES_POINT = "org.eclipse.net4j.util.factories";

	static PluginContainer create() {
		PluginContainer container = new PluginContainer();
		container.activate();
		return container;
	}

	@Override
	protected IFactory findFactory(String productGroup, String factoryType) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			return null;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(FACTORIES_POINT)) {
			if ("factory".equals(element.getName()) && productGroup.equals(element.getAttribute("productGroup"))
					&& factoryType.equals(element.getAttribute("type"))) {
				try {
					return (IFactory) element.createExecutableExtension("class");
				} catch (CoreException e) {
					throw new IllegalStateException("Factory " + productGroup + "[" + factoryType + "] could not be created", e);
				}
			}
		}
		return null;
	}
}

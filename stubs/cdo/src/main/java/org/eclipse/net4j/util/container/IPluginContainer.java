/* Stand-in for org.eclipse.net4j.util.container.IPluginContainer (Net4j): the JVM-wide container whose factories come from the org.eclipse.net4j.util.factories extension point. */
package org.eclipse.net4j.util.container;

public interface IPluginContainer extends IManagedContainer {
	IPluginContainer INSTANCE = PluginContainer.create();
}

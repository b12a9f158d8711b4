/* Stand-in for org.eclipse.emf.cdo.internal.server.bundle.CDOServerApplication (CDO): the application org.eclipse.emf.cdo.server.app.
   It starts the repositories of cdo-server.xml (configuration folder), then the org.eclipse.emf.cdo.server.appExtensions
   contributions, runs until it is stopped or the framework stops, then stops the extensions and the repositories. */
package org.eclipse.emf.cdo.internal.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.internal.server.bundle.OM;
import org.eclipse.emf.cdo.server.CDOServerUtil;
import org.eclipse.emf.cdo.spi.server.IAppExtension;
import org.eclipse.emf.cdo.spi.server.RepositoryConfigurator;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.net4j.util.container.IPluginContainer;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;
import org.eclipse.net4j.util.om.OMPlatform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;

public class CDOServerApplication implements IApplication {
	public static final String EXTENSION_POINT = "org.eclipse.emf.cdo.server.appExtensions";

	private final CountDownLatch stopped = new CountDownLatch(1);

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		BundleContext bundleContext = bundle == null ? null : bundle.getBundleContext();
		SynchronousBundleListener frameworkStopping = event -> {
			if (event.getBundle().getBundleId() == 0 && event.getType() == BundleEvent.STOPPING) {
				stopped.countDown();
			}
		};
		if (bundleContext != null) {
			bundleContext.addBundleListener(frameworkStopping);
		}
		File configFile = OMPlatform.INSTANCE.getConfigFile("cdo-server.xml");
		OM.LOG.info("CDO server starting with " + configFile);
		if (configFile != null) {
			new RepositoryConfigurator(IPluginContainer.INSTANCE).configure(configFile);
		}
		List<IAppExtension> extensions = startExtensions(configFile);
		context.applicationRunning();
		OM.LOG.info("CDO server started");
		stopped.await();
		OM.LOG.info("CDO server stopping");
		Collections.reverse(extensions);
		for (IAppExtension extension : extensions) {
			try {
				extension.stop();
			} catch (Exception e) {
				OM.LOG.error("The app extension " + extension + " could not be stopped", e);
			}
		}
		for (Object repository : IPluginContainer.INSTANCE.getElements(CDOServerUtil.REPOSITORIES_PRODUCT_GROUP)) {
			try {
				LifecycleUtil.deactivate(repository);
			} catch (RuntimeException e) {
				OM.LOG.error("The repository " + repository + " could not be stopped", e);
			}
		}
		if (bundleContext != null) {
			try {
				bundleContext.removeBundleListener(frameworkStopping);
			} catch (IllegalStateException e) {
				// the bundle is already stopping
			}
		}
		OM.LOG.info("CDO server stopped");
		return EXIT_OK;
	}

	private static List<IAppExtension> startExtensions(File configFile) {
		List<IAppExtension> extensions = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if ("appExtension".equals(element.getName())) {
				try {
					IAppExtension extension = (IAppExtension) element.createExecutableExtension("class");
					extension.start(configFile);
					extensions.add(extension);
				} catch (Exception e) {
					OM.LOG.error("The app extension " + element.getAttribute("class") + " could not be started", e);
				}
			}
		}
		return extensions;
	}

	@Override
	public void stop() {
		stopped.countDown();
	}
}

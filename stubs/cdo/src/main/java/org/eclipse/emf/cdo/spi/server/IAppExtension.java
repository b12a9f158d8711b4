/* Stand-in for org.eclipse.emf.cdo.spi.server.IAppExtension (CDO): contributed to org.eclipse.emf.cdo.server.appExtensions,
   started by the server application with its configuration file and stopped when it ends. */
package org.eclipse.emf.cdo.spi.server;

import java.io.File;

public interface IAppExtension {
	void start(File configFile) throws Exception;

	void stop() throws Exception;
}

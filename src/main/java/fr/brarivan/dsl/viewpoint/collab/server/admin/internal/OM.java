package fr.brarivan.dsl.viewpoint.collab.server.admin.internal;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository.AdminRepositoryConfigurator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.container.IPluginContainer;
import org.eclipse.net4j.util.om.OMBundle;
import org.eclipse.net4j.util.om.OMPlatform;
import org.eclipse.net4j.util.om.OSGiActivator;
import org.eclipse.net4j.util.om.log.OMLogger;
import org.osgi.framework.BundleContext;

/**
 * Object Management class for the fr.brarivan.dsl.viewpoint.collab.server.admin bundle.
 */
public abstract class OM
{
  /**
   * The bundle ID.
   */
  public static final String BUNDLE_ID = "fr.brarivan.dsl.viewpoint.collab.server.admin"; //$NON-NLS-1$

  /**
   * The bundle.
   */
  public static final OMBundle BUNDLE = OMPlatform.INSTANCE
      .bundle(BUNDLE_ID, OM.class);

  /**
   * The logger.
   */
  public static final OMLogger LOG = BUNDLE.logger();

  /**
   * The plugin activator.
   */
  public static class Activator extends OSGiActivator
  {
	private static Activator activator;

	/**
	 * Repository configuration manager.
	 */
	private static AdminRepositoryConfigurator repositoryConfigurator;

	/** Directory path where repositories config files are stored */
	private File repositoriesConfigFolder;

	/** Directory path where repositories export files are stored */
	private File repositoriesExportFolderPath;

	private boolean isJettyStarted;

	private boolean isAdministrationServerStarted;

    /**
     * Constructor.
     *
     * @throws IOException The IOException.
     */
    public Activator() throws IOException
    {
      super(BUNDLE);
      // The configurator is a static field assigned in the constructor, so each new Activator
      // instance replaces the previous one.
      repositoryConfigurator = new AdminRepositoryConfigurator(getContainer());
    }

    @Override
    protected void doStart() throws Exception
    {
      // getDefault and getBundleContext return null or fail until doStart has run.
      activator = this;
    }

    /**
     * Get the plugin activator.
     * @return The plugin activator.
     */
    public static Activator getDefault()
    {
      return activator;
    }

	public static AdminRepositoryConfigurator getRepositoryConfigurator() {
		return repositoryConfigurator;
	}

	public static void setRepositoryConfigurator(AdminRepositoryConfigurator configurator) {
		repositoryConfigurator = configurator;
	}

    /**
     * Get the managed container of the plugin.
     * @return The managed container.
     */
    public static IManagedContainer getContainer()
    {
      return IPluginContainer.INSTANCE;
    }

    /**
     * Get the bundle context of the plugin.
     * @return The bundle context.
     */
    public static BundleContext getBundleContext()
    {
      return activator.bundleContext;
    }

	/**
	 * Set to true if the jetty server is started.
	 */
	public void setJettyStarted(boolean isStarted) {
		this.isJettyStarted = isStarted;
	}

	/**
	 * Get if the jetty server is started.
	 */
	public boolean isJettyStarted() {
		return isJettyStarted;
	}

	/**
	 * Set to true if the administration server is started.
	 */
	public void setAdministrationServerStarted(boolean isStarted) {
		this.isAdministrationServerStarted = isStarted;
	}

	/**
	 * Get if the administration server is started.
	 */
	public boolean isAdministrationServerStarted() {
		return isAdministrationServerStarted;
	}

	/**
	 * Get the path to the folder containing the repositories configurations.
	 * 
	 * @return the config folder
	 */
	public File getRepositoriesConfigFolder() {
		return repositoriesConfigFolder;
	}

	/**
	 * Initialize the path to the folder containing the repositories configurations.
	 * 
	 * @param configFileFolderPath
	 *            The path to the folder containing the repositories configurations.
	 * @throws IOException
	 */
	public void initRepositoriesConfigFolder(String configFileFolderPath) throws IOException {
		// The "repositories" subfolder is always appended to the given path. mkdirs failing is
		// detected only by the isDirectory check that follows.
		Path path = Paths.get(configFileFolderPath, "repositories");
		path = path.normalize();
		File file = path.toFile();
		file.mkdirs();
		if (!file.isDirectory()) {
			throw new IOException(String.format("The %1$s path is not a directory.", file.getAbsolutePath()));
		}
		this.repositoriesConfigFolder = file;
	}

	public File getRepositoriesExportFolderPath() {
		return repositoriesExportFolderPath;
	}

	public void initRepositoriesExportFolder(String repositoriesExportDirectoryPath) throws IOException {
		// The "exports" subfolder is appended to the given path. Unlike the config folder, this
		// path is not normalized.
		Path exportFolderPath = Paths.get(repositoriesExportDirectoryPath, "exports");
		File exportFolderFile = exportFolderPath.toFile();

		exportFolderFile.mkdirs();
		if (!exportFolderFile.isDirectory()) {
			throw new IOException(String.format("The %1$s path is not a directory.", exportFolderFile.getAbsolutePath()));
		}
		this.repositoriesExportFolderPath = exportFolderFile;
	}
  }
}

package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.api.AdminServerConfigurationHelper;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.CommonUtil;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyReader;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.io.JsonBodyWriter;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.NewRepository;
import fr.brarivan.dsl.viewpoint.collab.server.admin.api.repository.RepositoryData;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.net4j.util.io.IOUtil;
import org.eclipse.net4j.util.om.OMPlatform;

/**
 * Utility class for CDO Server configuration files.
 * 
 */
public final class CDOServerConfigFileUtil {

    /** XML file extension. */
    public static final String XML_FILE_EXTENSION = ".xml"; //$NON-NLS-1$

    /** Error message for consistency check. */
    private static final String CONFIG_FILE_CONSISTENCY_CHECK_ERROR = "The content of cdo-server.xml does not correspond to the expected generation from init.json for the repository %1$s"; //$NON-NLS-1$

    /** Creation seed name. */
    private static final String REPOSITORY_CONFIGURATION_FILE = "init.json"; //$NON-NLS-1$

    /** Configuration files directory. */
    private File repositoriesConfigFolder;

    /** Files which support CDO repositories. */
    private List<File> repositoryConfigFiles;

    /** List of repository names. */
    private List<String> repositoryNames;

    /** Name of the repositories that are configured statically. */
    private List<String> staticRepositories;

    /** The configuration file handling static repository. */
    private File staticConfigFile;

    /**
     * Constructor.
     */
    private CDOServerConfigFileUtil() {
        // This class will be used as a singleton
        this.repositoriesConfigFolder = OM.Activator.getDefault().getRepositoriesConfigFolder();
        // Config files and repository names are kept in separate lists, so an index in one does
        // not match an index in the other: a file whose name check fails is still added to the
        // files list but gives no name.
        this.repositoryConfigFiles = new LinkedList<File>();
        this.repositoryNames = new ArrayList<String>();
        this.staticRepositories = new ArrayList<String>();

        // This shared cdo-server.xml holds the static repositories; they have no per-repository
        // folder and no init.json seed.
        this.staticConfigFile = OMPlatform.INSTANCE.getConfigFile("cdo-server.xml"); //$NON-NLS-1$

        // Runs once, when the holder class first loads, so repositories added to the folder later
        // are only seen through createCDORepositoryConfigurationFile.
        init();
    }

    /**
     * Initialization of the tool, i.e. init internal structures.
     */
    private void init() {
        // listFiles() returns null when the folder is missing or unreadable, which is taken as no
        // file, and it may contain null elements, which are removed here.
        final List<File> listOfFiles = CommonUtil.removeNullObjectsFromList(Arrays
                .asList(Optional.ofNullable(repositoriesConfigFolder.listFiles()).orElse(new File[0])));
        // Each subdirectory is a repository candidate only if it holds a file named "<dir>.xml",
        // e.g. folder "repo1" needs "repo1/repo1.xml". The file is added through peek before the
        // name check, so it stays listed even when no name matches.
        listOfFiles.stream().filter(File::isDirectory).map(CDOServerConfigFileUtil::getConfigFileFromParentDirectory)
                .filter(Objects::nonNull).peek(repositoryConfigFiles::add)
                .map(CDOServerConfigFileUtil::getRepositoryNameFromConfiguration).filter(name -> !name.isEmpty())
                .forEach(repositoryNames::add);

        final AdminRepositoryConfigurator repositoryConfigurator = OM.Activator.getRepositoryConfigurator();
        // Static names come from the shared file and are kept apart from the dynamic names, so
        // isRepositoryStatic can tell the two kinds apart.
        final List<String> staticRepositoryNames = repositoryConfigurator
                .getRepositoryNamesFromConfigurationFile(staticConfigFile);
        staticRepositories.addAll(staticRepositoryNames);
    }

    /**
     * Get configuration file from passed parent directory.
     * 
     * @param parent
     *            the parent
     * @return the configuration file
     */
    private static File getConfigFileFromParentDirectory(File parent) {
        File configFile = null;
        File[] files = parent.listFiles(candidate -> candidate.getName()
                .equals(parent.getName() + XML_FILE_EXTENSION));
        // The filter accepts only one exact file name, so at most one file can match; a folder
        // without it yields null, which the caller then drops.
        if (files.length >= 1) {
            configFile = files[0];
        }
        return configFile;
    }

    /**
     * Retrieve the repository name from the passed configuration file.
     * 
     * @param configFile
     *            the configuration file
     * @return the repository name, or an empty string if none matches the file name
     */
    private static String getRepositoryNameFromConfiguration(File configFile) {
        final AdminRepositoryConfigurator repositoryConfigurator = OM.Activator.getRepositoryConfigurator();
        // A name counts only when the repository declared inside matches the file name, e.g.
        // "repo1.xml" must declare "repo1"; otherwise the result is empty and the name is skipped.
        final List<String> repositoryNames = repositoryConfigurator.getRepositoryNamesFromConfigurationFile(configFile);

        // configuration file should hold only one repository configuration
        return repositoryNames.stream()
                .filter(name -> configFile.getName().equals(name + XML_FILE_EXTENSION)).findFirst().orElse(""); //$NON-NLS-1$
    }

    /**
     * Return the repository configuration file.
     * 
     * @param repositoryName
     *            the repository name
     * 
     * @return the file which support the repository configuration
     */
    public File getRepositoryFileFromRepositoryName(String repositoryName) {
        final String expectedRepoConfigFile = repositoryName + XML_FILE_EXTENSION;

        // Matching is case sensitive, like the name lists, so "Repo1" never finds the file of "repo1".
        return repositoryConfigFiles.stream()
                .filter(file -> file.getName().equals(expectedRepoConfigFile)).findFirst()
                .orElseGet(() -> fallbackToStaticRepositories(repositoryName));
    }

    /**
     * Return the static configuration file if the target repository is statically configured.
     * 
     * @param repositoryName
     *            the repository name
     * @return the static configuration file holding the repository configuration
     */
    private File fallbackToStaticRepositories(String repositoryName) {
        File staticFile = null;
        if (staticRepositories.contains(repositoryName)) {
            staticFile = staticConfigFile;
        }
        return staticFile;
    }

    /**
     * Get Singleton instance.
     * 
     * @return the single instance
     */
    public static CDOServerConfigFileUtil getInstance() {
        return CDOServerConfigFileUtilHolder.INSTANCE;
    }

    /**
     * Holder of the singleton.
     * 
     */
    private static class CDOServerConfigFileUtilHolder {
        /**
         * Initialization-on-demand holder: the JVM builds the instance lazily and only once, with
         * no explicit locking. The lists it holds are not synchronized.
         */
        private static final CDOServerConfigFileUtil INSTANCE = new CDOServerConfigFileUtil();
    }

    /**
     * Create a CDO repository configuration file.
     * 
     * @param newRepository
     *            the repository to create
     * 
     * @return a Optional with the configuration file holding the CDO repository
     */
    public Optional<File> createCDORepositoryConfigurationFile(NewRepository newRepository) {
        Optional<File> file = Optional.empty();
        RepositoryData repositoryDataDTO = RepositoryData.createFromNewRepository(newRepository);

        String repositoryName = newRepository.getRepositoryName();

        try {

            File configFile = null;
            // The name is checked here before any path is built from it, so a name like "../x"
            // fails before any file is written.
            createRepositoryConfigFolder(repositoryName);

            String repositoriesConfigFolderPath = repositoriesConfigFolder.getPath();
            repositoryDataDTO.setConfigurationFolderPath(repositoriesConfigFolderPath);

            // first create the CDO server configuration file
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // The XML is built in memory first, so a build failure leaves no half-written
                // config file on disk.
                CDOServerConfigFileBuilder cdoServerConfigFileBuilder = new CDOServerConfigFileBuilder(
                        repositoryDataDTO, baos);
                cdoServerConfigFileBuilder.create();

                Path configurationFilePath = Paths.get(repositoriesConfigFolderPath, repositoryName,
                        repositoryName + CDOServerConfigFileUtil.XML_FILE_EXTENSION);
                // createFile fails if the file already exists, so re-creating an existing
                // repository logs an error and returns an empty Optional. The folder itself may
                // already exist.
                configFile = Files.createFile(configurationFilePath).toFile();

                try (OutputStream outputStream = new FileOutputStream(configFile)) {
                    baos.writeTo(outputStream);
                }
                // The Optional is set before init.json is written. If writing the seed fails, the
                // caller still gets the file back, but the repository is not added to the lists.
                file = Optional.ofNullable(configFile);
            }

            // then create the CDO repository creation seed
            Path repositoryCreationDataFilePath = Paths.get(repositoriesConfigFolderPath, repositoryName,
                    REPOSITORY_CONFIGURATION_FILE);
            final File repositoryCreationDataFile = Files.createFile(repositoryCreationDataFilePath).toFile();
            try (OutputStream outputStream = new FileOutputStream(repositoryCreationDataFile)) {
                JsonBodyWriter.write(outputStream, RepositoryData.class, repositoryDataDTO);
            }

            // The lists are updated only after both files are written, so a failed creation stays
            // invisible to the lookup methods.
            this.repositoryConfigFiles.add(configFile);
            this.repositoryNames.add(repositoryName);
        } catch (IOException | ParserConfigurationException | TransformerException e) {
            OM.LOG.error("Something happened during the creations of the repository configuration files", e);
        }

        return file;
    }

    /**
     * Create configuration folder for the passed repository.
     * 
     * @param repositoryName
     *            the repositoryName name
     * @throws IOException
     *             if the creation fails
     */
    private void createRepositoryConfigFolder(String repositoryName) throws IOException {
        Path parentConfigurationFilePath = Paths.get(repositoriesConfigFolder.getAbsolutePath(), repositoryName);
        // Rejects names that leave the base folder or resolve to it. For example, "" or "."
        // resolve to the base folder itself and would otherwise be used as the repository folder.
        if (!isInsideFolder(repositoriesConfigFolder.toPath(), parentConfigurationFilePath)) {
            throw new IOException(String.format("Invalid repository name %1$s", repositoryName)); //$NON-NLS-1$
        }
        try {
            // An existing folder is reused. The createFile calls that follow still fail if its
            // files already exist.
            Files.createDirectory(parentConfigurationFilePath);
        } catch (FileAlreadyExistsException e) {
            // do nothing, we will add configuration files to
            // the existing directory
        }

    }

    /**
     * Tell whether the candidate path is located strictly inside the passed folder.
     * 
     * @param folder
     *            the folder
     * @param candidate
     *            the candidate path
     * @return {@code true} if the candidate is located inside the folder, {@code false} otherwise
     */
    private static boolean isInsideFolder(Path folder, Path candidate) {
        final Path base = folder.toAbsolutePath().normalize();
        final Path resolved = candidate.toAbsolutePath().normalize();
        // Compares path segments, not characters, so "/base2" does not count as inside "/base";
        // equality is excluded so the base folder itself is never taken.
        return resolved.startsWith(base) && !resolved.equals(base);
    }

    /**
     * Returns a list of available repositories.
     * 
     * @return a list of available repositories
     */
    public List<File> getAvailableRepositories() {
        // Returns the internal list itself, so callers' changes affect this instance.
        return repositoryConfigFiles;
    }

    /**
     * Get all available repository names.
     * 
     * @return all available repository names
     */
    public List<String> getAvailableRepositoriesName() {
        // Returns a new list, so it is safe to modify. A name that is both dynamic and static
        // appears twice.
        final List<String> allRepoName = new ArrayList<String>(repositoryNames);
        allRepoName.addAll(staticRepositories);
        return allRepoName;
    }

    /**
     * Check if the passed repository name corresponds to an existing repository.
     * 
     * @param repositoryName
     *            a repository name
     * @return {@code true<i></i>} if the name corresponds to an existing repository (static or dynamic), {@code false}
     *         otherwise
     */
    public boolean isExistingRepository(String repositoryName) {
        if (repositoryNames.contains(repositoryName) || staticRepositories.contains(repositoryName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns all the repositories names.
     * 
     * @return all the repositories names handled by the configuration file, a empty list if anything has been set up
     */
    public List<String> getRepositoriesName() {
        return repositoryNames;
    }

    /**
     * Return the names of the static repositories.
     * 
     * @return the names of the repository
     */
    public List<String> getStaticRepositoriesName() {
        return staticRepositories;
    }

    /**
     * Test if the passed repository is static.
     * 
     * @param repositoryName
     *            the repository name
     * 
     * @return {code true} iff the passed repository is a static repository
     */
    public boolean isRepositoryStatic(String repositoryName) {
        return staticRepositories.contains(repositoryName);
    }

    /**
     * Get the repository creation data from the passed repository configuration file.
     * 
     * @param repositoryName
     *            the repository name
     * @return an Optional that may contain the repository creation seed
     */
    public Optional<RepositoryData> getRepositoryData(String repositoryName) {
        RepositoryData repositoryData = null;

        final Path dataPath = Paths.get(repositoriesConfigFolder.getAbsolutePath(), repositoryName, REPOSITORY_CONFIGURATION_FILE);
        // Names that leave the config folder get no file, and an empty Optional comes back instead
        // of a read outside the folder.
        final File file = isInsideFolder(repositoriesConfigFolder.toPath(), dataPath) ? dataPath.toFile() : null;

        if (file != null && file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                repositoryData = JsonBodyReader.read(inputStream, RepositoryData.class);
            } catch (IOException e) {
                OM.LOG.error("The repository has not been found", e);
            }
        }

        return Optional.ofNullable(repositoryData);
    }

    /**
     * Create a directory for an export.
     * 
     * @param repositoryName
     *            the name of the exported repository
     * @return the destination file
     */
    public File createDirectoryForExport(String repositoryName) {
        final Path exportsPath = Paths.get(
                AdminServerConfigurationHelper.getInstance().getRepositoriesExportDirectoryPath(),
                "exports"); //$NON-NLS-1$
        // resolve with an absolute or "../" name would point outside the exports folder; the check
        // below rejects that.
        final Path exportPath = exportsPath.resolve(repositoryName);
        if (!isInsideFolder(exportsPath, exportPath)) {
            throw new IllegalArgumentException(String.format("Invalid repository name %1$s", repositoryName)); //$NON-NLS-1$
        }
        final File file = exportPath.toFile();
        if (!file.exists()) {
            // The mkdirs result is ignored, so a failure only shows up later, when the export
            // writes its file.
            file.mkdirs();
        }
        return file;
    }

    /**
     * Delete the passed repository from the configuration files and the data structure used to hold all configured
     * repository names.
     * 
     * @param repositoryName
     *            the name of the repository to delete
     */
    public void deleteRepository(String repositoryName) {
        this.repositoryNames.remove(repositoryName);
        // The file is looked up by name, so a static name resolves to the shared cdo-server.xml,
        // which is not in this list; remove then does nothing.
        this.repositoryConfigFiles.remove(getRepositoryFileFromRepositoryName(repositoryName));
    }

    /**
     * Delete the repository configuration file passed as a parameter.
     * 
     * @param repositoryName
     *            the configuration file to delete
     */
    public void cleanCDORepositoryConfigurationFile(String repositoryName) {
        Path parentConfigurationFilePath = Paths.get(repositoriesConfigFolder.getAbsolutePath(), repositoryName);
        if (isInsideFolder(repositoriesConfigFolder.toPath(), parentConfigurationFilePath)) {
            // Deletes the whole repository folder, init.json included; the in-memory lists are
            // updated below in any case.
            IOUtil.delete(parentConfigurationFilePath.toFile());
        } else {
            OM.LOG.error(String.format("Invalid repository name %1$s", repositoryName)); //$NON-NLS-1$
        }
        deleteRepository(repositoryName);
    }

    /**
     * Make some check on the passed repository to assess if the configuration file is fine.
     * 
     * @param repositoryName
     *            the name of the repository we want to test
     * @return {@code true} if the test succeed, false otherwise
     */
    public boolean checkCDORepositoryConfigurationFile(String repositoryName) {
        boolean checked = false;

        final boolean repositoryStatic = isRepositoryStatic(repositoryName);

        if (repositoryStatic) {
            // Static repositories have no init.json to regenerate from, so they always pass.
            checked = true;
        } else {
            final File configFile = getRepositoryFileFromRepositoryName(repositoryName);
            if (configFile != null) {

                byte[] expectedContent = null;
                final Optional<RepositoryData> optionalRepositoryData = getRepositoryData(repositoryName);

                if (optionalRepositoryData.isPresent()) {

                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                        // process the expected configuration file from its seed configuration data
                        CDOServerConfigFileBuilder cdoServerConfigFileBuilder = new CDOServerConfigFileBuilder(
                                optionalRepositoryData.get(), baos);
                        cdoServerConfigFileBuilder.create();
                        // The regenerated bytes must match the file byte for byte. Any hand edit,
                        // or a builder whose output changes, makes the check fail.
                        expectedContent = baos.toByteArray();
                    } catch (IOException | ParserConfigurationException | TransformerException e) {
                        OM.LOG.error(String.format(CONFIG_FILE_CONSISTENCY_CHECK_ERROR, repositoryName), e);
                    }

                }

                // retrieve the current configuration file content as bytes
                byte[] currentContent = null;
                try {
                    currentContent = Files.readAllBytes(configFile.toPath());
                } catch (IOException e) {
                    OM.LOG.error(String.format(CONFIG_FILE_CONSISTENCY_CHECK_ERROR, repositoryName), e);
                }

                // assess the consistency result
                if (currentContent != null && expectedContent != null) {
                    checked = Arrays.equals(currentContent, expectedContent);
                }

            }
        }

        return checked;
    }

}

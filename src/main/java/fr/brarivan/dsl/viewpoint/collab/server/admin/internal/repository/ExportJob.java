package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.OM;
import fr.brarivan.dsl.viewpoint.collab.server.admin.internal.util.WebserviceJob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.server.CDOServerExporter;
import org.eclipse.emf.cdo.server.IRepository;

/**
 * Job used to export a repository.
 *
 */
public class ExportJob extends WebserviceJob {

	private File destinationDirectory;

	private IRepository repository;

	private boolean toEncrypt;

	private String fileName;

	private String archivePassword;

	/**
	 * Default constructor.
	 * 
	 * @param destinationDirectory the directory where the export file is written
	 * @param fileName the name of the export file, without extension
	 * @param repository the repository to export
	 * @param toEncrypt if the exported file has to be stored in a zip archive or in a xml file;
	 * @param archivePassword the password of the encrypted zip archive, used when the toEncrypt flag is set to true;
	 *                        an empty password is used if none is provided.
	 */
	public ExportJob(File destinationDirectory, String fileName, IRepository repository, boolean toEncrypt, String archivePassword) {
		super("Export Job");
		this.destinationDirectory = destinationDirectory;
		this.fileName = fileName;
		this.repository = repository;
		this.toEncrypt = toEncrypt;
		this.archivePassword = archivePassword;
		// A null password becomes an empty string, so the zip parameters always receive a non-null
		// password.
		if (this.archivePassword == null) {
			this.archivePassword ="";
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		CDOServerExporter.XML xmlExporter = new CDOServerExporter.XML(repository);

		// The whole export is held in memory first. No destination file is touched until
		// exportRepository has finished without error.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			xmlExporter.exportRepository(baos);
			if (toEncrypt) {
				writeInEncryptedZipFile(baos.toByteArray());
			} else {
				writeInFile(baos.toByteArray());
			}
		} catch (Exception e) {
			// Any exception, runtime ones included, is logged and returned as an ERROR status
			// instead of being thrown out of the job.
			return reportError(e);
		}
		return Status.OK_STATUS;
	}

	private void writeInEncryptedZipFile(byte[] byteArray) throws ZipException, IOException {
		// The zip file is not created here, because creating the archive is left to
		// ZipFile.addStream.
		File destinationFile = createDestinationFile("zip", false);

		ZipFile zipFile = new ZipFile(destinationFile);
		ZipParameters zipParameters = new ZipParameters();
		zipParameters.setFileNameInZip(this.fileName + ".xml");
		// Required because the entry comes from a stream rather than a file on disk. The entry
		// name is then taken from setFileNameInZip.
		zipParameters.setSourceExternalStream(true);
		// Deflate compression, level 9
		zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
		zipParameters.setEncryptFiles(true);
		// AES encryption, 256-bit key
		zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
		zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
		zipParameters.setPassword(this.archivePassword);

		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray)) {
			zipFile.addStream(byteArrayInputStream, zipParameters);
		}

	}

	private void writeInFile(byte[] byteArray) throws IOException {
		// If the file already exists, FileOutputStream truncates it, so a previous export is
		// overwritten.
		File destinationFile = createDestinationFile("xml", true);

		try (FileOutputStream fos = new FileOutputStream(destinationFile)) {
			fos.write(byteArray);
		}
	}

	private File createDestinationFile(String fileExtension, boolean createIfNotExists) throws IOException {
		// For example, directory /data/exports, fileName "repo1" and extension "xml" give
		// /data/exports/repo1.xml.
		File file = Paths.get(this.destinationDirectory.getAbsolutePath(), this.fileName + "." + fileExtension).toFile();
		if (!file.exists() && createIfNotExists) {
			file.createNewFile();
		}
		return file;
	}

	private IStatus reportError(Exception e) {
		OM.LOG.error(String.format("The export of the repository %1$s failed", this.repository.getName()), e);
		return new Status(IStatus.ERROR, OM.BUNDLE_ID,
				String.format("The export of the repository %1$s failed", this.repository.getName()), e);
	}

	@Override
	public boolean belongsTo(Object family) {
		// Only this exact family string matches, so job manager find, join or cancel calls with it
		// select these webservice jobs.
		return FAMILY.equals(family);
	}

}

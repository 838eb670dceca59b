/*
 * Stand-in for the outside mapping SDK's command-line repository client (not the maker's code).
 * The repository server is a host program and is not rebuilt: a local directory stands for the
 * repository. It is named by the system property "mapgen.repository.dir", else by the
 * environment variable MAPGEN_REPOSITORY_DIR, else it is "pc_repository" under the working
 * directory (user.dir). Inside it:
 *   <folder>/<KIND>_<name>.xml  one file per imported object (SOURCE, TARGET, MAPPLET, MAPPING,
 *                               SESSION, WORKFLOW...), in the format of RepositoryFileWriter,
 *                               holding that object alone in its repository folder;
 *   connections.xml             the connections of the repository:
 *                               <CONNECTIONS><CONNECTION NAME=".." TYPE="..">
 *                                 <ATTRIBUTE NAME="..">value</ATTRIBUTE>...</CONNECTION></CONNECTIONS>
 * connect() checks the connection details of the bound Repository; importObjectIntoRepository
 * puts the objects of an exported file into the folder the control file names, replacing objects
 * of the same name, and refuses a missing or unreadable file.
 */
package com.valmeto.powercenter.sdk.mapfwk.repository;

import com.valmeto.powercenter.sdk.mapfwk.connection.ConnectionObject;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoConnectionObjectOperationException;
import com.valmeto.powercenter.sdk.mapfwk.exception.RepoOperationException;
import com.valmeto.powercenter.sdk.mapfwk.xml.GenerateControlFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PmrepRepositoryConnectionManager extends RepositoryConnectionManager {

	public static final String DIR_PROPERTY = "mapgen.repository.dir";
	public static final String DIR_ENV = "MAPGEN_REPOSITORY_DIR";
	public static final String CONNECTIONS_FILE = "connections.xml";

	public PmrepRepositoryConnectionManager() {
	}

	/** The directory that stands for the repository (see the class comment). */
	public static File getRepositoryDirectory() {
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir == null || dir.trim().isEmpty())
			dir = System.getenv(DIR_ENV);
		if (dir == null || dir.trim().isEmpty())
			return new File(System.getProperty("user.dir"), "pc_repository");
		return new File(dir.trim());
	}

	/**
	 * Checks the connection details of the bound repository: repository name, user and password,
	 * and a domain name or a host with a numeric port.
	 */
	@Override
	public void connect() throws RepoConnectionObjectOperationException {
		Repository repo = getRepository();
		if (repo == null)
			throw new RepoConnectionObjectOperationException("No repository is bound to the connection manager");
		RepoConnectionInfo info = repo.getRepoConnectionInfo();
		if (info == null)
			throw new RepoConnectionObjectOperationException("No connection details for repository " + repo.getName());
		String missing = null;
		if (blank(info.getTargetRepoName()) && blank(repo.getName()))
			missing = "repository name";
		else if (blank(info.getAdminUsername()))
			missing = "user name";
		else if (info.getAdminPassword() == null)
			missing = "password";
		else if (blank(info.getRepoServerDomainName()) && (blank(info.getRepoServerHost()) || !isPort(info.getRepoServerPort())))
			missing = "domain name, or host and port";
		if (missing != null)
			throw new RepoConnectionObjectOperationException("Cannot connect to repository " + repositoryName(repo) + ": no valid " + missing);
		File dir = getRepositoryDirectory();
		if (dir.exists() && !dir.isDirectory())
			throw new RepoConnectionObjectOperationException("The repository directory " + dir + " is not a directory");
	}

	/**
	 * Puts every object of the exported file xmlFile into the target folder that the control file
	 * gives for its folder, one file per object, replacing an object of the same kind and name.
	 */
	@Override
	public void importObjectIntoRepository(String xmlFile, String controlFile) throws RepoOperationException {
		try {
			connect();
		} catch (RepoConnectionObjectOperationException e) {
			throw new RepoOperationException(e.getMessage(), e);
		}
		File xml = readable(xmlFile, "export file");
		File control = readable(controlFile, "import control file");
		List<String[]> folderMaps;
		Document doc;
		try {
			folderMaps = GenerateControlFile.readFolderMaps(control);
		} catch (Exception e) {
			throw new RepoOperationException("Invalid import control file " + control + ": " + e.getMessage(), e);
		}
		try {
			doc = RepositoryFileReader.parse(xml);
		} catch (Exception e) {
			throw new RepoOperationException("Invalid export file " + xml + ": " + e.getMessage(), e);
		}
		Element root = doc.getDocumentElement();
		if (!RepositoryFileWriter.REPOSITORY.equals(root.getTagName()))
			throw new RepoOperationException("Invalid export file " + xml + ": no " + RepositoryFileWriter.REPOSITORY + " element");
		// All folders are checked before anything is written, so a refused import changes nothing.
		List<Element> folders = RepositoryFileReader.children(root, RepositoryFileWriter.FOLDER);
		List<String[]> targets = new ArrayList<String[]>();
		for (Element folder : folders) {
			String[] map = findMap(folderMaps, root.getAttribute("NAME"), folder.getAttribute("NAME"));
			if (map == null)
				throw new RepoOperationException("The import control file " + control + " maps no target folder for folder "
						+ folder.getAttribute("NAME"));
			targets.add(map);
		}
		File repoDir = getRepositoryDirectory();
		for (int i = 0; i < folders.size(); i++) {
			String targetRepo = blank(targets.get(i)[2]) ? repositoryName(getRepository()) : targets.get(i)[2];
			String targetFolder = targets.get(i)[3];
			File folderDir = new File(repoDir, fileName(targetFolder));
			for (Element object : RepositoryFileReader.children(folders.get(i), null)) {
				File target = new File(folderDir, object.getTagName() + "_" + fileName(object.getAttribute("NAME")) + ".xml");
				File tmp = null;
				try {
					Files.createDirectories(folderDir.toPath());
					// Written aside and moved, so that parallel imports never leave a half-written
					// object.
					tmp = File.createTempFile(".import", ".tmp", folderDir);
					RepositoryFileWriter.writeObject(tmp, targetRepo, targetFolder, object);
					Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				} catch (Exception e) {
					if (tmp != null)
						tmp.delete();
					throw new RepoOperationException("Cannot import " + object.getTagName() + " " + object.getAttribute("NAME")
							+ " into folder " + targetFolder + ": " + e.getMessage(), e);
				}
			}
		}
	}

	/** Lists the connections kept in the repository directory's connections.xml. */
	public List<ConnectionObject> getConnectionObjects() throws RepoConnectionObjectOperationException {
		connect();
		List<ConnectionObject> result = new ArrayList<ConnectionObject>();
		File file = new File(getRepositoryDirectory(), CONNECTIONS_FILE);
		if (!file.exists())
			return result;
		try {
			Element root = RepositoryFileReader.parse(file).getDocumentElement();
			for (Element con : RepositoryFileReader.children(root, "CONNECTION")) {
				Properties attrs = new Properties();
				for (Element attr : RepositoryFileReader.children(con, "ATTRIBUTE"))
					attrs.setProperty(attr.getAttribute("NAME"), attr.getTextContent());
				result.add(new ConnectionObject(con.getAttribute("NAME"), con.getAttribute("TYPE"), attrs));
			}
		} catch (Exception e) {
			throw new RepoConnectionObjectOperationException("Cannot read the connections of " + file + ": " + e.getMessage(), e);
		}
		return result;
	}

	private static String[] findMap(List<String[]> maps, String repoName, String folderName) {
		for (String[] map : maps)
			if (folderName.equals(map[1]) && (blank(map[0]) || map[0].equals(repoName)))
				return map;
		return null;
	}

	private static File readable(String path, String what) throws RepoOperationException {
		if (path == null)
			throw new RepoOperationException("No " + what + " given");
		File file = new File(path);
		if (!file.isFile())
			throw new RepoOperationException("The " + what + " " + path + " does not exist");
		if (!Files.isReadable(file.toPath()))
			throw new RepoOperationException("The " + what + " " + path + " cannot be read");
		return file;
	}

	private static String repositoryName(Repository repo) {
		RepoConnectionInfo info = repo.getRepoConnectionInfo();
		return info != null && !blank(info.getTargetRepoName()) ? info.getTargetRepoName() : repo.getName();
	}

	/** Keeps an object or folder name usable as a file name. */
	private static String fileName(String name) {
		return name.replaceAll("[^\\w.$-]", "_");
	}

	private static boolean isPort(String port) {
		return port != null && port.trim().matches("\\d{1,5}");
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}

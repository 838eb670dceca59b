/*
 * Stand-in for the outside mapping SDK's import control file generator (not the maker's code).
 * It writes a plain XML of the stand-in's own design that tells the repository stand-in
 * (repository.PmrepRepositoryConnectionManager.importObjectIntoRepository) into which target
 * repository folder the objects of an exported folder go, replacing objects of the same name:
 *
 *   <IMPORTCONTROL CONFLICTRESOLUTION="REPLACE">
 *     <FOLDERMAP SOURCEREPOSITORY="..." SOURCEFOLDER="..." TARGETREPOSITORY="..." TARGETFOLDER="..."/>
 *   </IMPORTCONTROL>
 *
 * The caller names the file only; it is written into the repository connection's pmrep cache
 * folder, or into the working directory when none is set.
 */
package com.valmeto.powercenter.sdk.mapfwk.xml;

import com.valmeto.powercenter.sdk.mapfwk.core.Folder;
import com.valmeto.powercenter.sdk.mapfwk.exception.MapFwkOutputException;
import com.valmeto.powercenter.sdk.mapfwk.repository.RepoConnectionInfo;
import com.valmeto.powercenter.sdk.mapfwk.repository.Repository;
import com.valmeto.powercenter.sdk.mapfwk.repository.RepositoryFileReader;
import com.valmeto.powercenter.sdk.mapfwk.repository.RepositoryFileWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GenerateControlFile {

	public static final String ROOT = "IMPORTCONTROL";
	public static final String FOLDERMAP = "FOLDERMAP";

	private final Repository repository;
	private final String controlFileName;
	private final String targetFolderName;
	private File controlFile;

	public GenerateControlFile(Repository repository, String controlFileName, String targetFolderName) {
		this.repository = repository;
		this.controlFileName = controlFileName;
		this.targetFolderName = targetFolderName;
	}

	/**
	 * Writes the control file that maps sourceFolder of the exported repository onto the target
	 * folder of the target repository.
	 */
	public void execute(Folder sourceFolder) throws MapFwkOutputException {
		RepoConnectionInfo info = repository.getRepoConnectionInfo();
		String targetRepo = info != null && info.getTargetRepoName() != null ? info.getTargetRepoName() : repository.getName();
		if (targetFolderName == null || targetFolderName.trim().isEmpty())
			throw new MapFwkOutputException("No target folder given for the import control file " + controlFileName);
		String cacheDir = info == null ? null : info.getPmrepCacheFolder();
		File dir = new File(cacheDir == null || cacheDir.trim().isEmpty() ? System.getProperty("user.dir") : cacheDir);
		File file = new File(dir, controlFileName).getAbsoluteFile();
		try {
			Files.createDirectories(dir.toPath());
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT);
			root.setAttribute("CONFLICTRESOLUTION", "REPLACE");
			Element map = doc.createElement(FOLDERMAP);
			map.setAttribute("SOURCEREPOSITORY", nonNull(repository.getName()));
			map.setAttribute("SOURCEFOLDER", nonNull(sourceFolder.getName()));
			map.setAttribute("TARGETREPOSITORY", nonNull(targetRepo));
			map.setAttribute("TARGETFOLDER", targetFolderName);
			root.appendChild(map);
			RepositoryFileWriter.serialize(root, file, "UTF-8");
		} catch (IOException | ParserConfigurationException e) {
			throw new MapFwkOutputException("Cannot write the import control file " + file + ": " + e.getMessage(), e);
		}
		controlFile = file;
	}

	/** Absolute path of the file written by execute; null before it. */
	public String getFullyQualifiedFileName() {
		return controlFile == null ? null : controlFile.getPath();
	}

	/**
	 * Reads the folder maps of a control file written by execute, each as {source repository,
	 * source folder, target repository, target folder}.
	 */
	public static List<String[]> readFolderMaps(File file) throws Exception {
		List<String[]> maps = new ArrayList<String[]>();
		Element root = RepositoryFileReader.parse(file).getDocumentElement();
		if (ROOT.equals(root.getTagName()))
			for (Element m : RepositoryFileReader.children(root, FOLDERMAP))
				maps.add(new String[] { m.getAttribute("SOURCEREPOSITORY"), m.getAttribute("SOURCEFOLDER"),
						m.getAttribute("TARGETREPOSITORY"), m.getAttribute("TARGETFOLDER") });
		if (maps.isEmpty())
			throw new IllegalArgumentException("No " + FOLDERMAP + " in the import control file " + file);
		return maps;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}

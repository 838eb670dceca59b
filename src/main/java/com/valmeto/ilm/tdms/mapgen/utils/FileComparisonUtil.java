package com.valmeto.ilm.tdms.mapgen.utils;

import com.valmeto.ilm.tdms.mapgen.constants.MapgenGlobalConstants;
import com.valmeto.ilm.tdms.mapgen.logger.MapgenLogger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Comparison Util for various kinds of File comparisons. As of now, it compares
 * Large Object Files, JMF Xmls and Graphs Folders. The main() can be used to
 * "quick-run" comparison of folders based on changes.
 */
public class FileComparisonUtil {
	private static MapgenLogger logger = MapgenLogger
			.get(FileComparisonUtil.class);

	/**
	 * Compares two Large-Objects (not text, but binary files). Usually used for
	 * .gv files.
	 * 
	 * @param truthFilePath
	 * @param newFilePath
	 * @return
	 */
	public static boolean compareFiles(String truthFilePath, String newFilePath) {
		File truthFile = new File(truthFilePath);
		File newFile = new File(newFilePath);
		FileInputStream truthStream;
		try {
			truthStream = new FileInputStream(truthFile);
		} catch (FileNotFoundException e) {
			logger.warn("Truth File " + truthFilePath + " not found.");
			return false;
		}
		FileInputStream newStream;
		try {
			newStream = new FileInputStream(newFile);
		} catch (FileNotFoundException e) {
			logger.error("File " + newFilePath + " not found.");
			closeQuietly(truthStream);
			return false;
		}
		try {
			long truthFileSize = truthFile.length();
			long newFileSize = newFile.length();

			// If the file sizes are not same, files are surely different.
			if (truthFileSize != newFileSize) {
				return false;
			}
			int truthByte;
			try {
				do {
					truthByte = truthStream.read();
					int newByte = newStream.read();
					if (truthByte != newByte)
						return false;
				} while (truthByte != -1);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} finally {
			closeQuietly(truthStream, newStream);
		}
	}

	/**
	 * Compares two Jmf Xmls. Internally, it is a simple text-based file
	 * comparison.
	 * 
	 * @param truthXmlFilePath
	 * @param newXmlPath
	 * @return
	 * @throws IOException
	 */
	public static boolean compareJmfXmls(String truthXmlFilePath,
			String newXmlPath) throws IOException {
		File truthFile = new File(truthXmlFilePath);
		File newFile = new File(newXmlPath);
		boolean result = true;

		FileInputStream truthStream;
		try {
			truthStream = new FileInputStream(truthFile);
		} catch (FileNotFoundException e) {
			logger.warn("Truth File " + truthXmlFilePath + " not found.");
			return true;
		}
		FileInputStream newStream;
		try {
			newStream = new FileInputStream(newFile);
		} catch (FileNotFoundException e) {
			logger.error("File " + newXmlPath + " not found.");
			closeQuietly(truthStream);
			return false;
		}
		long truthFileSize = truthFile.length();
		long newFileSize = newFile.length();

		// If the file sizes are not same, files are surely different.
		if (truthFileSize != newFileSize) {
			result = false;
		} else {
			BufferedReader truthReader = new BufferedReader(new InputStreamReader(truthStream));
			BufferedReader newReader = new BufferedReader(new InputStreamReader(newStream));

			String truthLine;
			String newLine;
			try {
				truthLine = truthReader.readLine();
				newLine = newReader.readLine(); // skip first line.

				while (true) {
					truthLine = truthReader.readLine();
					newLine = newReader.readLine();

					if (truthLine == null && newLine == null) {
						break;
					} else if (truthLine == null || newLine == null) {
						result = false;
						break;
					}

					if (!truthLine.equals(newLine)) {
						result = false;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		closeQuietly(truthStream, newStream);
		if (!result) {
			logger.error("Files " + truthFile.getCanonicalPath() + " and "
					+ newFile.getCanonicalPath() + " are not identical.");
		} else {
			logger.debug("Files " + truthFile.getCanonicalPath() + " and "
					+ newFile.getCanonicalPath() + " are identical.");
		}
		return result;
	}

	/**
	 * Compares the gv files in the folder path 1 with folder path 2. Both the
	 * paths specified in arguments should be valid gv folders. This method uses
	 * {@link #compareFiles} to compare every file.
	 * 
	 * @param folderPath1
	 * @param folderPath2
	 * @return
	 */
	public static boolean compareGraphFolders(String folderPath1,
			String folderPath2) {
		logger.changeJob("FileDiff");
		File truthFolder = new File(folderPath1);
		File newFolder = new File(folderPath2);
		File[] truthFiles = truthFolder.listFiles();
		File[] newFiles = newFolder.listFiles();
		Map<String, File> newFilesMap = new HashMap<String, File>();
		for (File newFile : newFiles) {
			newFilesMap.put(newFile.getName(), newFile);
		}
		boolean result = true;
		try {
			for (File truthFile : truthFiles) {
				if (!truthFile.getName().endsWith(".gv"))
					continue;
				if (newFilesMap.get(truthFile.getName()) == null) {
					logger.error("File " + truthFile.getName()
							+ " not found in folder " + folderPath2);
					result = false;
					continue;
				}
				if (!compareFiles(truthFile.getCanonicalPath(), newFilesMap
						.get(truthFile.getName()).getCanonicalPath())) {
					logger.error("Files "
							+ truthFile.getCanonicalPath()
							+ " and "
							+ newFilesMap.get(truthFile.getName())
									.getCanonicalPath()
							+ " are not identical.");
					result = false;
				} else {
					logger.debug("Files "
							+ truthFile.getCanonicalPath()
							+ " and "
							+ newFilesMap.get(truthFile.getName())
									.getCanonicalPath() + " are identical.");
				}
				newFilesMap.remove(truthFile.getName());
			}

			for (String fileName : newFilesMap.keySet()) {
				logger.warn("File " + fileName + " not found in folder "
						+ folderPath1);
			}
			if (!newFilesMap.isEmpty()) {
				System.out
						.println("[WARNING]: There were some warnings. Please check logs for more details.");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			logger.changeJob(MapgenGlobalConstants.getDEFAULT_LOG_NAME());
		}
		return result;
	}

	/**
	 * Compares the JMF Xml files in the folder path 1 with folder path 2. Both
	 * the paths specified in arguments should be valid Mapfolders. This method
	 * uses {@link #compareJmfXmls} to compare every file. If the folder contains
	 * another folder, a recursive call is made to this method to compare that
	 * folder.
	 * 
	 * @param folderPath1
	 * @param folderPath2
	 * @return
	 */
	public static boolean compareJmfMappingFolders(String folderPath1,
			String folderPath2) {
		logger.changeJob("FileDiff");
		File truthFolder = new File(folderPath1);
		File newFolder = new File(folderPath2);
		File[] truthFiles = truthFolder.listFiles();
		File[] newFiles = newFolder.listFiles();
		Map<String, File> newFilesMap = new HashMap<String, File>();
		for (File newFile : newFiles) {
			newFilesMap.put(newFile.getName(), newFile);
		}
		boolean result = true;
		try {
			for (File truthFile : truthFiles) {
				if (newFilesMap.get(truthFile.getName()) == null) {
					logger.error("File " + truthFile.getName()
							+ " not found in folder " + folderPath2);
					result = false;
					continue;
				}
				if (truthFile.isDirectory()) {
					if (!compareJmfMappingFolders(truthFile.getCanonicalPath(),
							folderPath2 + File.separator + truthFile.getName())) {
						result = false;
					}
				} else if (!compareJmfXmls(truthFile.getCanonicalPath(),
						newFilesMap.get(truthFile.getName()).getCanonicalPath())) {
					logger.error("Files "
							+ truthFile.getCanonicalPath()
							+ " and "
							+ newFilesMap.get(truthFile.getName())
									.getCanonicalPath()
							+ " are not identical.");
					result = false;
				} else {
					logger.debug("Files "
							+ truthFile.getCanonicalPath()
							+ " and "
							+ newFilesMap.get(truthFile.getName())
									.getCanonicalPath() + " are identical.");
				}
				newFilesMap.remove(truthFile.getName());
			}

			for (String fileName : newFilesMap.keySet()) {
				logger.warn("File " + fileName + " not found in folder "
						+ folderPath1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			logger.changeJob(MapgenGlobalConstants.getDEFAULT_LOG_NAME());
		}
		return result;
	}

	private static void closeQuietly(Closeable... closeables) {
		for (Closeable c : closeables) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
		boolean result = FileComparisonUtil.compareGraphFolders(
				"C:\\Users\\devuser\\Perforce\\ILM-PC\\9.5.0\\ML\\Dev\\workflow\\tdm-unit-tests\\graphs",
				"C:\\Users\\devuser\\Perforce\\ILM-PC\\9.5.0\\ML\\Dev\\workflow\\tdm-unit-tests\\graphs1");
		if (result)
			System.out.println("Folders are matching.");
		else
			System.out.println("Folders are not matching.");
	}

}

package com.valmeto.ilm.tdms.mapgen.utils;

import com.valmeto.ilm.tdms.mapgen.exceptions.AccessDenialException;
import com.valmeto.ilm.tdms.mapgen.exceptions.SystemException;

import java.io.File;
import java.io.IOException;

public class CacheDirUtils {

	public static void createPlanInCache(String cacheDir, String planName) {

		// mkdirs also creates missing parents; an existing directory is left as is.
		File file = new File(cacheDir + File.separatorChar + planName);
		file.mkdirs();
	}

	/**
	 * Security failures become AccessDenialException and I/O failures become SystemException.
	 */
	public static void removePlanFromCache(String cacheDir, String planName)
			throws AccessDenialException, SystemException {
		File file = new File(cacheDir + File.separatorChar + planName);
		try {
			delete(file);
		} catch (SecurityException ex) {
			throw new AccessDenialException(ex);
		} catch (IOException e) {
			throw new SystemException();
		}
	}

	/**
	 * Deletes depth-first. The boolean results of delete are ignored, so an entry that cannot be
	 * removed raises nothing.
	 */
	public static void delete(File file) throws IOException {
		if (file.isDirectory()) {

			// directory is empty, then delete it
			if (file.list().length == 0) {
				file.delete();
			} else {

				// list all the directory contents
				String files[] = file.list();

				// Children go first. The directory is listed again afterwards and removed only
				// when empty, so any entry left behind keeps it.
				for (String fileName : files) {
					// construct the file structure
					File fileDelete = new File(file, fileName);

					// recursive delete
					delete(fileDelete);
				}

				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					file.delete();
				}
			}

		} else {
			// if file, then delete it
			file.delete();
		}
	}
}

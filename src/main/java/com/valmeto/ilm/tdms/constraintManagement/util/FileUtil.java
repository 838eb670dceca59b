/*
 * Returns the simple names, not paths, of the entries in a folder, or an empty list when the path
 * is missing or not a directory.
 */
package com.valmeto.ilm.tdms.constraintManagement.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	public static List<String> getListOfFiles(String folderNameWithPath){
		List<String> files = new ArrayList<String>();
		File directory = new File(folderNameWithPath);
		if(directory.exists() && directory.isDirectory())
		{
			for(File file : directory.listFiles())
			{	
				files.add(file.getName());
			}
			return files;
		}
		else
		{
			return files;
		}
	}
}

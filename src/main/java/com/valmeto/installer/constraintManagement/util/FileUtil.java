package com.valmeto.installer.constraintManagement.util;

import com.vallaza.amplatform.util.AMIoHelper;

import java.util.Arrays;
import java.util.List;

public class FileUtil {

	/**
	 * Returns the bare names, without the directory, of the entries in dir, since
	 * readFileAndExecuteScripts puts path/parentFolderName in front of each name itself.
	 */
	public static List<String> getListOfFiles(String dir) {
		return Arrays.asList(AMIoHelper.getDirFiles(dir, null, false));
	}

}

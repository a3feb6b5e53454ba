package com.vallaza.amplatform.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.StringTokenizer;

public class AMIoHelper {

	public static String getCurrentDirectory() {

		String path = null;
		// An empty path resolves against the JVM's working directory.
		File x = new File("");
		path = x.getAbsolutePath();
		return path;
	}

	private static boolean createDir(String lstrDirectory) {
		File myFile = new File(lstrDirectory);

		// mkdir creates only the last level. It returns false if that level already exists or its
		// parent is missing.
		return myFile.mkdir();
	}

	/**
	 * This function takes a path and creates all the required directories. For
	 * example it takes lstrDirectory as c:\test\abc. If c\test is not there it
	 * simply creates it and also creates abc within test
	 */

	public static boolean makeDirectory(String lstrDirectory) {
		File myFile = new File(lstrDirectory);

		// The path is made absolute first, so a relative name is built under the working directory
		// and the prefixes below start at the root.
		lstrDirectory = myFile.getAbsolutePath();
		String lstrNewDir = "";
		// Separators come back as tokens, so the path is rebuilt exactly. On Unix, "/a/b" checks
		// "/a" and then "/a/b", creating each missing level in that order.
		StringTokenizer lstkDirComponents = new StringTokenizer(
				lstrDirectory, File.separator, true);
		while (lstkDirComponents.hasMoreTokens()) {
			String token = lstkDirComponents.nextToken();
			lstrNewDir = lstrNewDir + token;
			if (token.equals(File.separator)) {
				/* we do not proces just a separator */
				continue;
			}
			try {
				if (isDir(lstrNewDir)) {
					/* directory already exists. no problem here */
					continue;
				}
				if (createDir(lstrNewDir)) {
					continue;
				} else {
					// Building stops at the first level that cannot be created; levels already
					// made are left in place.
					return false;
				}

			} catch (Exception ex) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Create a uunique temporary directory string based off the prefix. This is
	 * generally used if we need to temporarily store an uncompressed manifest
	 * etc.
	 */
	public static String makeTmpDirName(String lstrPrefix) {
		try {
			// createTempFile really creates an empty file in the temp directory; it is deleted
			// again and only its bare name is returned. A null prefix or one shorter than three
			// characters throws, and the time-based name below is used instead.
			File name = File.createTempFile(lstrPrefix, "");
			name.delete();
			return name.getName();
		} catch (Exception ex) {
			// fall back to a timestamp based name
		}
		String name = lstrPrefix == null ? "AMInst_" : lstrPrefix;
		name += System.currentTimeMillis();
		return name;
	}

	/**
	 * Create a uunique temporary file name based off the prefix. This is
	 * generally used if we need to temporarily store an uncompressed file etc.
	 */
	public static String makeTmpFileName(String lstrPrefix) {
		String name = lstrPrefix == null ? "Pkg_" : lstrPrefix;
		// The name is based on the time, so two calls within the same millisecond return the same
		// name.
		name += System.currentTimeMillis();
		return name;
	}

	public static String getPathForFile(String lstrManifestName)
			throws IOException {

		File myFile = new File(lstrManifestName);

		// When the path names an existing file, the last component is cut off and the rest is
		// resolved again. Anything else, including a path that does not exist, is returned as an
		// absolute path.
		if (myFile.isFile()) {
			int lintLastSlash = lstrManifestName.lastIndexOf(File.separatorChar);
			if (lintLastSlash < 0) {
				throw new IOException(
						"Specified string only contains a file name");
			}
			String lstrTempName = lstrManifestName.substring(0, lintLastSlash);

			return getPathForFile(lstrTempName);

		} else {
			return myFile.getAbsolutePath();
		}

	}

	public static String[] getDirFiles(String dir, String pattern,
			boolean bPrefixWithDir) {
		AMIoFileFilter filter = null;
		// The pattern is split on ";", so "*.xml;*.jar" gives two filter entries. A pattern made
		// only of ";" characters yields no tokens and is passed whole.
		if (pattern != null && pattern.length() > 0) {
			StringTokenizer strTok = new StringTokenizer(pattern, ";");
			int tokenCount = strTok.countTokens();
			if (tokenCount > 0) {
				String[] filterTypes = new String[tokenCount];
				for (int i = 0; i < tokenCount; i++) {
					filterTypes[i] = strTok.nextToken();
				}
				filter = new AMIoFileFilter(filterTypes);
			} else {
				filter = new AMIoFileFilter(pattern);
			}
			filter.setSubdirFiltering(true);
		}

		File x = new File(dir);
		File[] filesToCopy;
		if (filter != null)
			filesToCopy = x.listFiles(filter);
		else
			filesToCopy = x.listFiles();
		// listFiles returns null when dir is not a readable directory, which gives an empty list.
		if (filesToCopy == null)
			filesToCopy = new File[0];
		String[] fileList = new String[filesToCopy.length];
		for (int i = 0; i < filesToCopy.length; i++) {
			fileList[i] = (bPrefixWithDir) ? filesToCopy[i].getAbsolutePath()
					: filesToCopy[i].getName();
		}
		return fileList;
	}

	public static boolean checkFileExists(String lstrFileName) {
		File myFile = new File(lstrFileName);

		// Directories and unreadable files both count as not existing.
		if (myFile.isDirectory()) {
			return false;
		}

		if (myFile.isFile() && myFile.canRead()) {
			return true;
		}

		return false;
	}

	public static void backupFile(String lstrFileName) throws IOException {
		// An existing ".bak" file is overwritten.
		copyFile(lstrFileName, lstrFileName + ".bak");
	}

	public static void copyFile(String lstrInFileName, String lstrOutFileName)
			throws IOException {

		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				lstrInFileName));

		try {
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(lstrOutFileName));
			try {
				byte[] buffer = new byte[1024];

				int len;
				// read returns -1 only at end of stream, so any partial read is written in full.
				while ((len = in.read(buffer)) >= 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Rename file lstrInFileName to lstrNewFileName if it exists and is a
	 * regular file.
	 */
	public static void renameFile(String lstrInFileName, String lstrNewFileName) {
		File x = new File(lstrInFileName);
		if (x.exists() && x.isFile()) {
			File y = new File(lstrNewFileName);
			// The rename result is not checked. A missing source or a directory is skipped without
			// notice.
			x.renameTo(y);
		}
	}

	public static void copyDir(String lstrInDir, String lstrOutDir,
			boolean bCreateDest) throws IOException {
		// When bCreateDest is true, the unfiltered overload creates a missing destination.
		if (!isDir(lstrOutDir) && !bCreateDest) {
			throw new IOException("copyDir: Pre-existing destination "
					+ "directory required, but does not exist");
		}
		copyDir(lstrInDir, lstrOutDir);
	}

	public static void copyDir(String lstrInDir, String lstrOutDir,
			AMIoFileFilter filter, boolean bCreateDest) throws IOException {
		if (!isDir(lstrOutDir)) {
			if (bCreateDest) {
				makeDirectory(lstrOutDir);
			} else {
				throw new IOException("copyDir: Pre-existing destination "
						+ "directory required, but does not exist");
			}
		}

		if (!isDir(lstrInDir)) {
			throw new IOException("copyDir: Invalid source directory name");
		}

		File x = new File(lstrInDir);
		File[] filesToCopy;
		if (filter != null)
			filesToCopy = x.listFiles(filter);
		else
			filesToCopy = x.listFiles();

		for (int i = 0; i < filesToCopy.length; i++) {
			String filename = filesToCopy[i].getName();
			String inFilename = lstrInDir + File.separator + filename;
			// Subdirectories are copied by the unfiltered overload, so the filter applies only to
			// the top level.
			if (isDir(inFilename)) {
				copyDir(inFilename, lstrOutDir + File.separator + filename);
			} else {
				copyFile(inFilename, lstrOutDir + File.separator + filename);
			}
		}
	}

	public static void copyDir(String lstrInDir, String lstrOutDir)
			throws IOException {
		if (!isDir(lstrInDir)) {
			throw new IOException("copyDir: Invalid source directory name");
		}

		if (!isDir(lstrOutDir)) {
			makeDirectory(lstrOutDir);
		}

		File x = new File(lstrInDir);
		File[] filesToCopy = x.listFiles();

		for (int i = 0; i < filesToCopy.length; i++) {
			String filename = filesToCopy[i].getName();
			String inFilename = lstrInDir + File.separator + filename;
			if (isDir(inFilename)) {
				copyDir(inFilename, lstrOutDir + File.separator + filename);
			} else {
				copyFile(inFilename, lstrOutDir + File.separator + filename);
			}
		}
	}

	public static boolean delDir(String lstrdirectory) throws IOException {
		File x = new File(lstrdirectory);

		if (!x.isDirectory()) {
			throw new IOException("delDir: File is not a directory");
		}

		// Contents are deleted depth-first, because File.delete removes only empty directories.
		// The result reflects only the top directory.
		File[] filelist = x.listFiles();
		for (int i = 0; i < filelist.length; i++) {
			if (filelist[i].isDirectory()
					&& !Files.isSymbolicLink(filelist[i].toPath())) {
				delDir(filelist[i].getAbsolutePath());
			} else {
				filelist[i].delete();
			}
		}
		return x.delete();
	}

	/*
	 * Delete a file
	 */
	public static boolean delFile(String lstrFileName) throws IOException {
		File delFile = new File(lstrFileName);

		return delFile.delete();
	}

	public static boolean isDir(String lstrdirectory) throws IOException {
		File myFile = new File(lstrdirectory);

		if (myFile.isDirectory()) {
			return true;
		}

		return false;
	}

	public static void chown(File file, String owner, String group)
			throws IOException {
		chown(file.getAbsolutePath(), owner, group);
	}

	public static void chown(String path, String owner, String group)
			throws IOException {
		if (AMSysProperties.isUnix()) {
			// The owner is required (null throws NullPointerException); for example, "app" and
			// group "staff" give "app:staff".
			String cmd = owner.trim();
			if (group != null && group.length() > 0)
				cmd += (":" + group.trim());
			String[] params = { "chown", cmd, path };
			String[] output = new String[2];

			AMOsExecute fe = new AMOsExecute();
			fe.executeCommand(params, output);

		} else {
			throw new IOException("Sorry, chown not supported yet on "
					+ AMSysProperties.getOSName() + ".");
		}
	}

	public static void chmod(File file, String permissions) throws IOException {
		chmod(file.getAbsolutePath(), permissions);
	}

	public static void chmod(String path, String permissions)
			throws IOException {
		if (AMSysProperties.isUnix()) {
			String[] params = { "chmod", permissions, path };
			String[] output = new String[2];

			AMOsExecute fe = new AMOsExecute();
			fe.executeCommand(params, output);

		} else {
			throw new IOException("Sorry, chmod not supported yet on "
					+ AMSysProperties.getOSName() + ".");
		}
	}

	public static long getFreeSpace(String path) {
		// The result is -1 on systems that are neither Windows nor Unix. On Unix an unparsed value
		// becomes -1024, because the failure value is scaled too, so callers should test for a
		// negative result.
		long retval = -1;
		if (AMSysProperties.isWindows()) {
			// W95,W98 => COMMAND.COM
			// everything else => CMD.EXE
			String command = "cmd.exe";
			if (System.getProperty("os.name").toLowerCase().indexOf(
					"windows 9") > -1)
				command = "command.com";
			// the whole dir command and the path are passed quoted
			String[] params = { command, "/C", "\"dir /D /-C \"" + path + "\"\"" };
			String[] output = new String[2];

			AMOsExecute fe = new AMOsExecute();
			fe.executeCommand(params, output);

			retval = extractLong(output[0], -3, 3, "%");
		} else if (AMSysProperties.isUnix()) {
			String[] params = { "df", "-Pk", path };
			String[] output = new String[2];

			AMOsExecute fe = new AMOsExecute();
			fe.executeCommand(params, output);

			// df -Pk reports 1024-byte blocks. For the line "/dev/sda1 100 50 50 50% /", the scan
			// skips "/" and "50%" and returns Available 50, which becomes 51200 bytes.
			retval = extractLong(output[0], -3, 3, "%") * 1024;
		}

		return retval;
	}

	private static long extractLong(String in, int assumedPlace, int halfRange,
			String useNotIdentifier) {
		long retval = -1;
		StringTokenizer st = new StringTokenizer(in);
		int length = st.countTokens();
		int currentRange = 0;
		// The window holds 2 * halfRange tokens, starting halfRange before the assumed place. With
		// -3 and 3, that is the last six tokens.
		String[] interestedEntries = new String[halfRange + halfRange];
		int praeScan = 0; // preliminary scan
		if (assumedPlace < 0) // negative index (counting from end)
			praeScan = length - halfRange + assumedPlace;
		else
			// positive (counted from the beginning)
			praeScan = assumedPlace - halfRange;

		int i = 0;
		// A negative count skips nothing, so short output is scanned from its first token.
		for (i = 0; i < length - halfRange + assumedPlace; i++)
			// quick-forward
			st.nextToken();

		for (i = 0; i < halfRange + halfRange; i++) { // pick the tokens
			if (st.hasMoreTokens()) {
				interestedEntries[i] = st.nextToken();
				currentRange++;
			}
		}

		// take the last picked token that is a number and does not contain
		// the excluded marker
		for (i = currentRange - 1; i >= 0; i--) {
			// The scan runs backwards and takes the last token that parses as a long and lacks the
			// marker; -1 if none does.
			if ((useNotIdentifier == null)
					|| (interestedEntries[i].indexOf(useNotIdentifier) <= -1)) {
				try {
					retval = Long.parseLong(interestedEntries[i]);
					return retval;
				} catch (NumberFormatException nfe) {
				}
			}
		}

		return retval;
	}

	private String getClassName() {
		return this.getClass().getName();
	}

	public static String getVersion() throws Exception {
		return "1";
	}

}

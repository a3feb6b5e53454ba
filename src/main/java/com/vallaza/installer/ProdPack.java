package com.vallaza.installer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A product package: a zip archive whose entries are the payload.
 */
public class ProdPack
{
	private final String gstrPackageFile;

	/**
	 * @param packageFile the package file
	 * @param create false opens an existing package (the only use; making one has no caller)
	 */
	public ProdPack(String packageFile, boolean create)
	{
		gstrPackageFile = packageFile;
	}

	/**
	 * Extracts every entry of the package under destDir, keeping the entries' folders.
	 */
	public void UnpackPayload(String destDir) throws IOException
	{
		try (ZipFile zip = new ZipFile(gstrPackageFile))
		{
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
			{
				ZipEntry entry = e.nextElement();
				File out = new File(destDir, entry.getName());
				if (!out.getCanonicalFile().toPath().startsWith(new File(destDir).getCanonicalFile().toPath()))
				{
					throw new IOException("Package entry lies outside the destination folder: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry))
				{
					Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}

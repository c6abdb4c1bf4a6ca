/*
 * Streams each zip entry through one buffer into a file under the target folder, rebuilding the
 * entry's relative path. The zip comes from the stream given to the constructor, or from the file
 * path when that stream is null. Since unzip closes whatever it reads, it can run only once with a
 * given stream.
 */
package com.samsung.etabauthor.application.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file, or a zip stream where one is given, into a folder.
 */
public class Decompress {

	private String mZipFile;
	private String mLocation;
	private InputStream mInputStream;

	public Decompress(String zipFile, String location, InputStream in) {
		this.mZipFile = zipFile;
		this.mLocation = location;
		this.mInputStream = in;
	}

	/**
	 * Writes every entry under the location, making its folders; throws on failure.
	 */
	public void unzip() throws IOException {
		// A supplied stream wins over the path, and closing zin at the end also closes that
		// stream, so it is spent after unzip returns.
		InputStream in = mInputStream != null ? mInputStream : new FileInputStream(mZipFile);
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File file = new File(mLocation, ze.getName());
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made here too, since a file's entry may come before its
				// folder's entry, or without one.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int count;
					// read on a ZipInputStream returns -1 at the end of the current entry, so this
					// loop copies exactly one entry.
					while ((count = zin.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
	}
}

/*
 * Extracts every entry of a zip archive into a folder, recreating its directory tree and
 * overwriting files that already exist.
 */
package com.milelio.fool.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UncompressFile {

	// 把 zipPath 解压到 folderPath，包括其中的目录
	public static void unZip(String zipPath, String folderPath)
			throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			File file = new File(folderPath, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parent folders are created even when the archive has no entry of its own for them.
			file.getParentFile().mkdirs();
			InputStream in = zip.getInputStream(entry);
			// FileOutputStream truncates an existing file, so extracting again replaces earlier
			// copies.
			OutputStream out = new FileOutputStream(file);
			byte[] tmp = new byte[1024 * 1024];
			int len = -1;
			while ((len = in.read(tmp)) > 0) {
				out.write(tmp, 0, len);
			}
			in.close();
			out.close();
		}
		// If any entry fails, the IOException reaches the caller, and the entries before it stay
		// written.
		zip.close();
	}
}

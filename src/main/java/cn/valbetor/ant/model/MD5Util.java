/*
 * Computes the lower-case hex MD5 of a file by streaming it through MessageDigest in 8192-byte
 * chunks, and closes the stream in finally even when a read throws.
 */
package cn.valbetor.ant.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

	/**
	 * Lower-case hex MD5 of the file's bytes.
	 */
	public static String getFileMD5String(File file) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				md5.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md5.digest()) {
			// A negative byte still prints as two digits, e.g. -1 gives ff.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}

/*
 * Computes a file's MD5 as a hex string, reading the file in 8 KB blocks so large files need no
 * more memory than the buffer.
 */
package tr.com.galvevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File checksums, as the server gives them in a file's hash.
 */
public class HashUtil {

	/**
	 * MD5 digest of the file's bytes in lower-case hex: the value that uploads send and that
	 * downloads and uploads are checked against.
	 */
	public static String getHexChecksum(File file) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			// Closed in finally so a read error does not leave the file open.
			is.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// Two digits per byte, negative bytes included: 0x0a gives "0a" and -1 gives "ff", so
			// the result is always 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}

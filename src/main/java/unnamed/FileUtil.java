/*
 * Provides two static helpers. md5 turns a string's UTF-8 bytes into a 32-character lowercase hex
 * digest, and readFileAsString loads a whole file into a string whose chars map one-to-one onto
 * its bytes. getInstance lazily creates one shared instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件加载时所用工具类
 *
 */
public final class FileUtil {
	private static FileUtil instance = null;

	private FileUtil() {
	}

	public static FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	public static String md5(String s) {
		byte[] hash;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			hash = digest.digest(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?",e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?",e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // Pads single-digit bytes. For 0x0A, (b & 255) is 10, so "0" then "a" gives "0a". A
            // negative byte such as -1 becomes 255, giving "ff".
            if ((b & 255) < 16) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(b & 255));
        }

		return hex.toString();
	}

	public static String readFileAsString(String filePath)
			throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(filePath));
		try {
			File file = new File(filePath);
			long length = file.length();
			// A length above Integer.MAX_VALUE cannot fit in one array, so it fails with
			// IOException. An empty file yields an empty string.
			if (length > Integer.MAX_VALUE) {
				throw new IOException("File " + filePath
						+ " too large, was " + length + " bytes.");
			} else {
				byte[] bytes = new byte[(int) length];
				in.readFully(bytes);
				// ISO-8859-1 maps each byte to exactly one char, so no bytes are lost or merged.
				return new String(bytes, "ISO-8859-1");
			}
		} finally {
			in.close();
		}
	}
}

/*
 * Streams an HTTP response body into a file and reports whole-percent progress to an optional
 * listener. It can resume from the file's current length with a Range request. The public overload
 * tries the main URL and, on any IOException, repeats the whole attempt with the backup URL if one
 * is given.
 */
package org.cocos2dx.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP下载到文件，下载地址失败时改用备用地址
 */
public class DownloadUtils {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public interface DownloadListener {
		void downloading(int percent);

		void downloaded();
	}

	/**
	 * @param append 为true时接着文件已有的内容续传，否则重新下载
	 * @return 写入的字节数
	 */
	public static long download(String url, String backupUrl, File destFile, boolean append,
			DownloadListener listener) throws Exception {
		try {
			// In append mode, bytes written by a failed first attempt stay in the file and the
			// backup attempt resumes after them.
			return download(url, destFile, append, listener);
		} catch (IOException e) {
			if (backupUrl == null)
				throw e;
			return download(backupUrl, destFile, append, listener);
		}
	}

	private static long download(String url, File destFile, boolean append, DownloadListener listener)
			throws IOException {
		// Bytes already on disk. It stays 0 when not appending, so the stream below opens in
		// truncate mode.
		long existing = append && destFile.exists() ? destFile.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (existing > 0)
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				throw new IOException("HTTP " + code + " from " + url);
			// A 200 means the server sent the whole body despite the Range header, so the file is
			// rewritten from the start.
			if (code == HttpURLConnection.HTTP_OK)
				existing = 0;
			// getContentLength is -1 when the length is unknown, which leaves total below existing
			// and progress at 0. Example: 400 bytes on disk plus a 600-byte partial body give
			// total 1000, and after 100 new bytes progress is 50.
			long total = existing + conn.getContentLength();
			long written = existing;
			int lastPercent = -1;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(destFile, existing > 0);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					written += read;
					int percent = total > existing ? (int) (written * 100 / total) : 0;
					// The listener is called only when the integer percentage rises, not on every
					// buffer.
					if (percent > lastPercent && listener != null) {
						lastPercent = percent;
						listener.downloading(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (listener != null)
				listener.downloaded();
			// Counts only the bytes written by this call.
			return written - existing;
		} finally {
			conn.disconnect();
		}
	}
}

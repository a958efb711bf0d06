/*
 * Starts a new thread on each call to fetch a URL into dir/fileName. The body goes to fileName.tmp
 * and replaces the target only once it is fully read, and the caller gets no result or callback.
 */
package com.allanor.kuaidi.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class FileTool {

	/**
	 * 在后台线程把 url 下载到 dir/fileName。cover 为 false 时已存在的文件不再下载。
	 * 先写临时文件，完成后改名，未下完的文件不会被当成已下载。
	 */
	public static void downLoadFile(final String url, final String dir, final String fileName,
			final boolean cover) {
		final File file = new File(dir, fileName);
		// This is checked on the calling thread, so with cover false an existing file skips the
		// thread entirely.
		if (file.exists() && !cover) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File tmp = new File(dir, fileName + ".tmp");
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					file.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// Any non-200 status leaves no file, and finally still disconnects.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					in = conn.getInputStream();
					out = new FileOutputStream(tmp);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					// The old file is removed first so the rename can replace an existing target
					// when cover is true.
					if (file.exists()) {
						file.delete();
					}
					tmp.renameTo(file);
				} catch (Exception e) {
					e.printStackTrace();
					// Discards a partial download on any failure.
					tmp.delete();
				} finally {
					closeQuietly(out);
					closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

// Stand-in for afinal's FinalHttp (no registry serves afinal): only what this app calls.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import android.os.Handler;
import android.os.Looper;

/** Downloads over HttpURLConnection on a background thread, reporting on the main thread. */
public class FinalHttp {

	private static final int TIMEOUT = 10 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Saves url's body to the file target; a failed download leaves no file behind. */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		// Starts a bare thread and returns nothing, whereas afinal's download returns an
		// HttpHandler that can stop the transfer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					try {
						status = conn.getResponseCode();
						if (status != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP status " + status);
						}
						final long count = conn.getContentLengthLong();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							long current = 0;
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
								current += n;
								final long loaded = current;
								// Posts progress after every read, while afinal limits onLoading
								// calls to the callback's rate.
								handler.post(new Runnable() {
									@Override
									public void run() {
										callBack.onLoading(count, loaded);
									}
								});
							}
						} finally {
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					file.delete();
					final int errorNo = status;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}

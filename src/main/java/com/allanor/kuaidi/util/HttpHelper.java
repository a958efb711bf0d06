/*
 * Every request ends in post, which writes the JSON body, stamps a ts header from the clock
 * corrected by Time_difference, and reads the whole reply as UTF-8, turning any non-200 status
 * into an IOException. send runs post on a new thread per call and delivers success or the mapped
 * error code through a main-looper Handler. listener and header belong to the instance, and header
 * is read when post runs.
 */
package com.allanor.kuaidi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a JSON request to the app's gateways. getNewPart posts to the sname gateway, getPart to the
 * older gateway (pname=androidc, data.status/result envelope); both run on a background thread and
 * hand the answer to OnResultListener on the main thread. getHttp is the blocking form of getPart
 * for callers that run on their own thread. The stored session goes along as the session_id
 * cookie, and setHeader adds headers of the caller's own.
 */
public class HttpHelper {
	/** 服务器时间减去本机时间(毫秒)，由DataMgr.checkTime设置 */
	public static long Time_difference = 0;

	/**
	 * Reported for every IOException that is not a timeout, including a non-200 status thrown by
	 * post.
	 */
	public static final int ERROR_NET = 20011;
	/**
	 * Reported when connecting or reading exceeds the timeouts below.
	 */
	public static final int ERROR_TIMEOUT = 20012;

	private static final String NEW_URL = "http://api.example/v1/gateway";
	private static final String OLD_URL = "http://api.example/api/gateway";
	/**
	 * 10 s to connect and 20 s to read, in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private OnResultListener listener;
	private Map<String, String> header;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnResultListener {
		void onSuccess(String result, String sname);

		void onFail(int errorCode, String sname);
	}

	/**
	 * Without a listener, replies to getNewPart and getPart are dropped. The context is not kept.
	 */
	public HttpHelper(Context context) {
		this(context, null);
	}

	public HttpHelper(Context context, OnResultListener listener) {
		this.listener = listener;
	}

	public void setHeader(Map<String, String> header) {
		this.header = header;
	}

	public void getNewPart(JSONObject data) {
		send(NEW_URL, data);
	}

	public void getPart(JSONObject data) {
		send(OLD_URL, data);
	}

	/**
	 * Runs on the caller's thread, which must not be the main thread, where Android refuses
	 * network I/O.
	 */
	public String getHttp(JSONObject data) throws IOException {
		return post(OLD_URL, data);
	}

	private void send(final String url, final JSONObject data) {
		// Read before the thread starts, and "" when absent, so the listener can tell which
		// request answered.
		final String sname = data.optString("sname");
		new Thread() {
			@Override
			public void run() {
				try {
					final String result = post(url, data);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSuccess(result, sname);
						}
					});
				} catch (IOException e) {
					final int errorCode = e instanceof SocketTimeoutException ? ERROR_TIMEOUT : ERROR_NET;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onFail(errorCode, sname);
						}
					});
				}
			}
		}.start();
	}

	private String post(String url, JSONObject data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Seconds on the server's clock, truncated: a local 10,000 ms with a difference of
			// 2,500 gives 12.
			conn.setRequestProperty("ts", String.valueOf((System.currentTimeMillis() + Time_difference) / 1000));
			String session_id = SharedHelper.getInstance().getSessionId();
			if (session_id.length() > 0)
				conn.setRequestProperty("Cookie", "session_id=" + session_id);
			// Applied after the defaults, so a caller key such as Content-Type replaces the value
			// set above.
			if (header != null) {
				for (Map.Entry<String, String> e : header.entrySet())
					conn.setRequestProperty(e.getKey(), e.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(data.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Returns "" for null. Otherwise it deflates the UTF-8 bytes with a default-level Deflater and
 * Base64-encodes the zlib stream without line breaks, so a receiver must inflate it expecting zlib
 * headers.
 */
package com.allanor.kuaidi.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

/**
 * 压缩上传的网页内容：UTF-8 字节经 zlib（deflate）压缩后做 Base64（不换行）。
 */
public class ZipString {

	public static String enZipString(String str) {
		if (str == null) {
			return "";
		}
		byte[] input;
		try {
			input = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			input = str.getBytes();
		}
		Deflater deflater = new Deflater();
		deflater.setInput(input);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length / 2 + 16);
		byte[] buf = new byte[1024];
		// finish() was called first, so this loop drains output until the stream ends, and end()
		// then frees native memory.
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}

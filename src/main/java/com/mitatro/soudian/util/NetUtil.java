/*
 * Sends blocking HTTP requests on HttpURLConnection, so they must run off the Android main thread.
 * Form POST, GET and multipart upload each open a connection through open, which sets the timeouts
 * and turns off caching. They then hand it to read, which returns the body only for a 2xx code and
 * always disconnects. Every public request catches all exceptions, logs the URL and returns ""
 * instead, so callers see failure only as an empty body. Addresses are built from the base_url
 * string resource.
 */
package com.mitatro.soudian.util;

import android.content.Context;
import android.util.Log;

import com.mitatro.soudian.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：返回响应正文，请求失败时返回 ""
 */
public class NetUtil {

	private static final String TAG = "DYL";
	private static final String CHARSET = "UTF-8";

	/** 接口地址 = 基础地址 + 接口名 */
	public static String getUrl(Context context, int resId, String... args) {
		// No separator is added between the two resources, so the base must end where the endpoint
		// name begins, e.g. a base ending in "/" plus "login".
		return context.getString(R.string.base_url) + context.getString(resId);
	}

	/** 图片地址 = 基础地址 + 图片名；没有图片时为 ""（显示默认图） */
	public static String getImageUrl(Context context, String pic) {
		if (CommonUtil.isEmpty(pic)) {
			return "";
		}
		// pic is appended as it is, so a relative image path from the server becomes a full
		// address.
		return context.getString(R.string.base_url) + pic;
	}

	/** 表单 POST (UTF-8) */
	public static String getPostWebPageTxt(String url, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Null params send an empty body.
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Keys and values are URL-encoded in UTF-8 and a null value is sent as an
					// empty field, e.g. a value "x y" under key a gives a=x+y.
					body.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
				}
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The body must be fully written and closed before read asks for the response code.
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(CHARSET));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.e(TAG, "POST " + url + " failed: " + e);
			return "";
		}
	}

	/** GET */
	public static String getWebPageTxt(String url) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			Log.e(TAG, "GET " + url + " failed: " + e);
			return "";
		}
	}

	/** multipart/form-data：文字字段 + 文件（字段名 file） */
	public static String postFileAndTxt(String url, Map<String, String> params, List<File> files) {
		// The boundary is "----Boundary" followed by the current millisecond clock.
		String boundary = "----Boundary" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each text field is its own part: boundary line, disposition header, blank
					// line, value, then CRLF.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(CHARSET));
				}
			}
			if (files != null) {
				for (File f : files) {
					// The content type is guessed from the extension, e.g. .jpg gives image/jpeg;
					// unknown names fall back to application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(f.getName());
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ f.getName() + "\"\r\nContent-Type: "
							+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(CHARSET));
					InputStream in = new FileInputStream(f);
					byte[] buf = new byte[8192];
					int n;
					// File bytes are copied in 8 KB chunks.
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					out.write("\r\n".getBytes(CHARSET));
				}
			}
			// The boundary with a trailing -- ends the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.e(TAG, "upload " + url + " failed: " + e);
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s per read; a timeout throws, and the public method then returns
		// "".
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setUseCaches(false);
		return conn;
	}

	/** 2xx 时读出正文，否则算失败 */
	private static String read(HttpURLConnection conn) throws Exception {
		try {
			int code = conn.getResponseCode();
			// Codes outside 2xx, e.g. 404 or 500, are logged and give an empty body.
			if (code < 200 || code >= 300) {
				Log.e(TAG, conn.getURL() + " answered HTTP " + code);
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return bos.toString(CHARSET);
		} finally {
			// Disconnects after success, a bad code or an exception alike.
			conn.disconnect();
		}
	}
}

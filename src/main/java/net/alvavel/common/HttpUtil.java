/*
 * Both public calls go through call, which builds the query string, optionally POSTs a file as the
 * body, reads the whole reply as UTF-8 JSON and checks its "ok" field. Refusals, bad JSON and
 * network failures all reach the caller as IOException.
 */
package net.alvavel.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Calls to the backend: each answers a JSON object whose "ok" is 1, or 0 with "msg". */
public class HttpUtil {

	/** GET url?name=value&...; throws with the server's message when it refuses. */
	public static JSONObject get(String url, Object... params) throws IOException {
		return call(url, null, params);
	}

	/** POSTs the file's bytes to url?name=value&... */
	public static JSONObject upload(String url, String filePath, Object... params) throws IOException {
		return call(url, filePath, params);
	}

	private static JSONObject call(String url, String filePath, Object... params) throws IOException {
		StringBuilder address = new StringBuilder(url);
		// Params are name and value pairs, and a trailing unpaired name is dropped. For example,
		// get(url, "key", "a b", "aid", 3) gives url?key=a+b&aid=3; values are encoded, names are
		// not.
		for (int i = 0; i + 1 < params.length; i += 2) {
			address.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
		// Allows ten seconds to connect and twenty to read before an exception.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try {
			if (filePath != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				try (InputStream in = new FileInputStream(filePath); OutputStream out = connection.getOutputStream()) {
					copy(in, out);
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				copy(in, body);
			}
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			// A missing "ok" counts as 0, so such a reply throws with "msg", or with the text
			// "error" when there is no "msg".
			if (json.optInt("ok") != 1) {
				throw new IOException(json.optString("msg", "error"));
			}
			return json;
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			// Runs on every path, including after an exception.
			connection.disconnect();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}

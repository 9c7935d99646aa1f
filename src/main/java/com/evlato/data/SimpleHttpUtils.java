/*
 * Performs one blocking GET and returns the whole body decoded as UTF-8.
 */
package com.evlato.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET.
 */
public class SimpleHttpUtils {

	/**
	 * Returns the body of the answer to a GET of url, as UTF-8 text.
	 */
	public String fetchLines(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The 10-second limit applies to connecting and separately to each read; hitting it throws
		// SocketTimeoutException, which is an IOException.
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(10 * 1000);
		try (InputStream in = connection.getInputStream()) {
			return CommonUtils.readText(in);
		} finally {
			// Runs in finally, so the connection is dropped even when reading fails or times out.
			connection.disconnect();
		}
	}
}

/*
 * Fetches a URL and returns its whole body as one string.
 */
package com.milelio.fool.module;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpClient {

	// GET 请求，返回响应正文；失败时返回已读到的内容
	public static String GetBookMenu(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			// For plain http URLs, openConnection follows the JVM's http.proxyHost and
			// http.proxyPort properties, which is how the tests send every request to their local
			// server.
			URLConnection ucon = new URL(url).openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ucon.getInputStream(), "UTF-8"));
			String line = null;
			// readLine drops line breaks and nothing is put back between lines, so a multi-line
			// body comes back as a single line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (IOException e) {
			// Any I/O failure, including one while opening the connection, is only logged, and
			// whatever was read so far is returned, possibly empty.
			e.printStackTrace();
		}
		return sb.toString();
	}
}

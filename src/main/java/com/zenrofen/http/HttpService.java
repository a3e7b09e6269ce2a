/*
 * Builds HttpURLConnection objects for the platform's REST calls. The five-argument Connect joins
 * its pieces into one url and passes it to the two-argument form, which sets the method and a JSON
 * content type.
 */
package com.zenrofen.http;

import com.zenrofen.util.StepLibProperties;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the JSON connections to the test execution platform's REST api. The connection is
 * handed back not yet connected, so callers may still set it up before they read or write.
 */
public class HttpService {

	/**
	 * Returns the base url stored under 'key' in steplib.properties.
	 */
	public String SetBaseUrl(String key) {
		return StepLibProperties.GetProperty(key);
	}

	/**
	 * Opens a connection to baseUrl + id + place + query, e.g. ("<statusapiurl>", "/status",
	 * "r1", "GET", "") gives <statusapiurl>r1/status.
	 */
	public HttpURLConnection Connect(String baseUrl, String place, String id, String method, String query)
			throws IOException {
		// The pieces are joined with no separator, so baseUrl must end with "/" and place must
		// carry its own leading slash.
		return Connect(baseUrl + id + place + query, method);
	}

	public HttpURLConnection Connect(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// This header is set on GET requests as well.
		conn.setRequestProperty("Content-Type", "application/json");
		return conn;
	}
}

/*
 * Opens and closes a test session on the job REST service. CreateSession POSTs a small JSON body
 * built by CreateJsonBody to the project's sessions endpoint and returns sessionId from the reply.
 * As a side effect it stores the reply's runNo in the static TestListener.buildId, which other
 * code reads later. EndSession then POSTs to that session's completed endpoint.
 */
package com.zenrofen.rest;

import com.zenrofen.http.HttpService;
import com.zenrofen.listener.TestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class StepCore {

	@SuppressWarnings("unchecked")
	public String CreateSession(String testSuiteName, int buildToolId, String accessKey, String projectId) {
		String jsonOutput = null;
		HttpURLConnection conn = null;
		HttpService httpService = new HttpService();
		JSONObject jsonObj = null;
		String sessionId = null;
		
		try {
			String baseUrl = httpService.SetBaseUrl("jobrestapiurl") + "projects/";
			String place = "/sessions";

			conn = httpService.Connect(baseUrl, place, projectId, "POST", "");
			// HttpURLConnection refuses getOutputStream with a ProtocolException unless doOutput
			// is true.
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			// getBytes uses the platform default charset, so non-ASCII suite names depend on the
			// JVM's encoding.
			os.write(CreateJsonBody(testSuiteName, buildToolId).getBytes());
			os.flush();

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			System.out.println("Output from Server which is the run id.... \n");
			StringBuffer sb = new StringBuffer();
			String output;
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}

			jsonOutput = sb.toString();
			System.out.println(jsonOutput);
			// Only IOException is caught, so a reply that is not a JSON object throws a
			// ClassCastException or NullPointerException out to the caller.
			jsonObj = (JSONObject) JSONValue.parse(jsonOutput);
			sessionId = (String) jsonObj.get("sessionId");
			// String concatenation turns a missing runNo into "null" and a numeric 7 into "7".
			TestListener.buildId = "" + jsonObj.get("runNo");
		} catch (IOException e) {

			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}

		return sessionId;
	}

	private static String CreateJsonBody(String testSuiteName, int buildToolId) {

		StringBuilder body = new StringBuilder();

		body.append("{\r\n"); 
		body.append(" \"testSuiteName\": \"");
		body.append(JSONObject.escape(testSuiteName)); 
		body.append("\",\n");
		body.append("\"build_tool_id\": \"");
		body.append(buildToolId);
		// build_tool_id is sent as a quoted string, so 3 becomes "3".
		body.append("\"\r\n}");
		System.out.println(body);
		return body.toString();
	}

	/**
	 * Returns the HTTP status, or 0 if the call failed before a code was read.
	 */
	public int EndSession(String sessionId) {
		HttpURLConnection connection = null;
		int responseCode = 0;
		HttpService httpService = new HttpService();
		try {
			String baseUrl = httpService.SetBaseUrl("jobrestapiurl");
			
			String place = "/projects/sessions/";
			String completed = "/completed";
			String key = "/2";
			// With base B and session s1 the POST goes to B/projects/sessions/s1/completed/2.
			String url = baseUrl + place + sessionId + completed + key;
			System.out.println(url);

			connection = httpService.Connect(url, "POST");
			responseCode = connection.getResponseCode();
			System.out.println("EndSession API Response Code:" + responseCode);

		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
		} finally {

			if (connection != null) {
				connection.disconnect();
			}
		}
		return responseCode;
	}

}

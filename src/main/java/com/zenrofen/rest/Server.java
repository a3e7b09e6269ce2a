package com.zenrofen.rest;

import com.zenrofen.http.HttpService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 
 * Contains methods corresponding to server operations and calls the
 * corresponding rest api's
 */
public class Server {

	/**
	 * Retrieves the url of a server via rest api.
	 * @param jobId Id of the job
	 * @param deviceId Id of the device
	 * @param browserId Id of the browser
	 * @return url of the server parsed from the api response
	 */
	@SuppressWarnings("unchecked")
	public String GetServerUrl(String jobId, String deviceId, String browserId) {

		String jsonOutput = null;
		String serverUrl = null;
		HttpURLConnection conn = null;
		HttpService httpService = new HttpService();
		JSONObject jsonObj = null;
		try {
			String baseUrl = httpService.SetBaseUrl("restapiurl");

			System.out.println("---server api----- " + baseUrl + jobId + "?deviceid=" + deviceId + "&browserid="
					+ browserId);

			// When both ids are given, the browserId request is made last and is the one read, so
			// browserId takes precedence. With neither id, no query string is sent.
			if (deviceId != null) {
				conn = httpService.Connect(baseUrl, "", jobId, "GET", "?deviceid=" + deviceId);
				System.out.println("---server api----- " + baseUrl + jobId + "?deviceid=" + deviceId);
			}
			if (browserId != null) {
				conn = httpService.Connect(baseUrl, "", jobId, "GET", "?browserid=" + browserId);
				System.out.println("---server api----- " + baseUrl + jobId + "?browserid=" + browserId);
			} else if (deviceId == null) {
				conn = httpService.Connect(baseUrl, "", jobId, "GET", "");
				System.out.println("---server api----- " + baseUrl + jobId);
			}

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			System.out.println("Output from Server which is the server id.... \n");
			StringBuffer sb = new StringBuffer();
			String output = "";
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}

			jsonOutput = sb.toString();

			// parse server url from json response object
			jsonObj = (JSONObject) JSONValue.parse(jsonOutput);
			// Returns null on any failure. The cast requires url to be a JSON string.
			serverUrl = (String) jsonObj.get("url");

			String serverId = (String) jsonObj.get("id");
			System.out.println("ServerId:" + serverId);
			System.out.println("URL:" + serverUrl);

		} catch (Exception e) {
			System.out.println("No job id");
			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}

		}
		return serverUrl;
	}

	/**
	 * Disconnects a server by calling delete api
	 * @param jobId Id of the job
	 * @return done
	 */
	public String DecrementConnection(String jobId) {

		HttpURLConnection conn = null;
		HttpService httpService = new HttpService();
		try {

			String baseUrl = httpService.SetBaseUrl("restapiurl");
			conn = httpService.Connect(baseUrl, "", jobId, "DELETE", "");

			int responseCode = conn.getResponseCode();
			System.out.println("Delete API Response Code:" + responseCode);
		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}
		return "done";
	}

	/**
	 * Retrieves the server detail from api server
	 * @param jobId Id of the job
	 * @param runId Id of the run
	 * @return Json string output of the api call for the server detail
	 */
	public String GetServers(String jobId, String runId) {

		String jsonOutput = null;
		HttpURLConnection conn = null;
		HttpService httpService = new HttpService();
		try {

			String baseUrl = httpService.SetBaseUrl("restapiurl");

			System.out.println(
					"---server api----- " + baseUrl + jobId + "/run/" + runId + "/?service=Zalenium");

			conn = httpService.Connect(baseUrl + jobId + "/run/" + runId + "/?service=Zalenium", "GET");

			System.out.println("---server api----- " + baseUrl + jobId + "?service=Zalenium");
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			System.out.println("Output from Server which is the server detail.... \n");
			StringBuffer sb = new StringBuffer();
			String output = "";
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}

			jsonOutput = sb.toString();

			System.out.println(jsonOutput);

		} catch (Exception e) {
			System.out.println("No job id");
			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}

		}
		return jsonOutput;
	}
}

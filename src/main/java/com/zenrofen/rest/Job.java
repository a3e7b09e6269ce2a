/*
 * Wraps the job service's REST calls: registering a run, reporting that a run is complete, and
 * fetching the target environments a job runs on. Each method builds its own HttpService and
 * connection, reads the whole body into one string, and disconnects in finally. Exceptions are
 * printed and swallowed, so callers see null, an empty list or "done" rather than an exception.
 * The two GetClientList overloads differ only in URL and share a decoding that tries Device, then
 * Emulator, then Browser.
 */
package com.zenrofen.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.zenrofen.http.HttpService;
import com.zenrofen.testclient.TargetEnvironment;
import com.zenrofen.testclient.objects.Browser;
import com.zenrofen.testclient.objects.Device;
import com.zenrofen.testclient.objects.Emulator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Job {

	/**
	 * Returns the parsed registration reply, which holds run_id and job_id, or null if the request
	 * fails or the body is not a JSON object.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject Register(String jobId) {

		String jsonOutput = null;
		String runId = null;
		HttpURLConnection conn = null;
		HttpService httpService = new HttpService();

		JSONObject jsonObj = null;
		try {
			String baseUrl = httpService.SetBaseUrl("jobrestapiurl") + "jobs/";
			conn = httpService.Connect(baseUrl, "/registrations", jobId, "POST", "");

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			System.out.println("Output from Server which is the run id.... \n");
			StringBuffer sb = new StringBuffer();
			String output = "";
			// readLine drops line breaks, so a multi-line reply is joined into one line; this is
			// harmless for JSON, where newlines are only whitespace.
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}
			jsonOutput = sb.toString();

			// Parse RunId from json response object
			jsonObj = (JSONObject) JSONValue.parse(jsonOutput);
			// The casts expect string ids; a numeric run_id throws ClassCastException after
			// jsonObj is already set, so the object is still returned.
			runId = (String) jsonObj.get("run_id");

			String job_id = (String) jsonObj.get("job_id");

			System.out.println("job_id:" + job_id);
			System.out.println("run Id:" + runId);

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}
		return jsonObj;
	}

	/**
	 * getResponseCode is what sends the GET and waits for it; only the code is logged, and "done"
	 * is returned whatever the outcome.
	 */
	public String Complete(String runId) {

		HttpURLConnection connection = null;
		HttpService httpService = new HttpService();
		try {

			String baseUrl = httpService.SetBaseUrl("statusapiurl");

			System.out.println("Calling api: " + baseUrl + runId + "/status");

			connection = httpService.Connect(baseUrl, "/status", runId, "GET", "");

			int responseCode = connection.getResponseCode();
			System.out.println("Complete API Response Code:" + responseCode);

		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
		} finally {

			if (connection != null) {
				connection.disconnect();
			}
		}
		return "done";
	}

	/**
	 * runId is appended straight to statusapiurl, so that base must end with a separator; with
	 * base B, run r1, 3 passed and 1 failed the POST goes to Br1/status?passed=3&failed=1.
	 */
	public String Complete(String runId, int passed, int failed) {

		HttpURLConnection connection = null;
		HttpService httpService = new HttpService();
		try {

			String baseUrl = httpService.SetBaseUrl("statusapiurl");
			String complete = "/status";
			String query = "?passed=" + passed + "&failed=" + failed;
			String resturl = baseUrl + runId + complete + query;
			System.out.println("----------------" + resturl);
			connection = httpService.Connect(resturl, "POST");

			int responseCode = connection.getResponseCode();
			System.out.println("Complete API Response Code:" + responseCode);

		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
		} finally {

			if (connection != null) {
				connection.disconnect();
			}
		}
		System.out.println("Finished calling complete api");
		return "done";
	}

	/**
	 * Fetches the job's target environments from its registrations/targetenv endpoint and returns
	 * them as one list of a single concrete type, or an empty list on any failure.
	 */
	public List<TargetEnvironment> GetClientList(String jobId) {

		String jsonOutput = null;
		HttpURLConnection conn = null;
		List<Device> deviceList = new ArrayList<Device>();
		List<TargetEnvironment> targetEnvironmentList = new ArrayList<TargetEnvironment>();
		HttpService httpService = new HttpService();
		ObjectMapper mapper = new ObjectMapper();

		List<Browser> browserList = new ArrayList<Browser>();

		List<Emulator> emulatorList = new ArrayList<Emulator>();
		try {

			System.out.println("Getting Target Environment List");

			String baseUrl = httpService.SetBaseUrl("jobrestapiurl") + "jobs/";
			conn = httpService.Connect(baseUrl, "/registrations/targetenv", jobId, "GET", "");

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			System.out.println("Output from Server which is the run id.... \n");
			StringBuffer sb = new StringBuffer();
			String output = "";
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}
			jsonOutput = sb.toString();

			System.out.println("response from /registrations/targetenv");
			System.out.println(jsonOutput);

			try {
				// With Jackson's default settings, a JSON field that has no matching property in
				// the target type throws UnrecognizedPropertyException, and that exception is what
				// triggers the Emulator and Browser fallbacks below. Any other parse error skips
				// the fallbacks and reaches the outer catch.
				deviceList = mapper.readValue(jsonOutput, new TypeReference<List<Device>>() {
				});

				// Even when the data maps to Device, a type of 2 in the first element re-reads the
				// whole array as Emulator. An empty array makes get(0) throw, and the method then
				// returns an empty list.
				if (deviceList.get(0).getType() == 2) {
					emulatorList = mapper.readValue(jsonOutput, new TypeReference<List<Emulator>>() {
					});

					for (Emulator emulator : emulatorList) {
						targetEnvironmentList.add(emulator);

					}

				} else {

					for (Device device : deviceList) {
						targetEnvironmentList.add(device);

					}
				}

			} catch (UnrecognizedPropertyException e) {
				try {
					emulatorList = mapper.readValue(jsonOutput, new TypeReference<List<Emulator>>() {
					});

					for (Emulator emulator : emulatorList) {
						targetEnvironmentList.add(emulator);

					}
				} catch (UnrecognizedPropertyException ex) {

					// If Browser also meets unknown fields, the exception reaches the outer catch.
					// No fallback level has added anything yet at that point, so the list comes
					// back empty.
					browserList = mapper.readValue(jsonOutput, new TypeReference<List<Browser>>() {
					});

					for (Browser browser : browserList) {
						targetEnvironmentList.add(browser);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}

		// Elements are added only after a full readValue succeeds, so the list is never a mix of
		// types or a partial array.
		return targetEnvironmentList;
	}

	/**
	 * Same decoding as the job-id overload, but it reads the project-scoped URL; project p1 and
	 * job smoke give projects/p1/smoke/targetenv after jobrestapiurl.
	 */
	public List<TargetEnvironment> GetClientList(String jobName, String projectId) {

		String jsonOutput = null;

		HttpURLConnection conn = null;
		List<Device> deviceList = new ArrayList<Device>();
		List<TargetEnvironment> targetEnvironmentList = new ArrayList<TargetEnvironment>();
		HttpService httpService = new HttpService();
		ObjectMapper mapper = new ObjectMapper();

		List<Browser> browserList = new ArrayList<Browser>();
		List<Emulator> emulatorList = new ArrayList<Emulator>();
		try {

			System.out.println("Getting Target Environment List");
			String baseUrl = httpService.SetBaseUrl("jobrestapiurl") + "projects/" + projectId + "/" + jobName
					+ "/targetenv";
			conn = httpService.Connect(baseUrl, "GET");

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			System.out.println("Output from Server which is the run id.... \n");
			StringBuffer sb = new StringBuffer();
			String output = "";
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}
			jsonOutput = sb.toString();

			System.out.println("response from /registrations/targetenv");
			System.out.println(jsonOutput);

			try {
				deviceList = mapper.readValue(jsonOutput, new TypeReference<List<Device>>() {
				});

				if (deviceList.get(0).getType() == 2) {
					emulatorList = mapper.readValue(jsonOutput, new TypeReference<List<Emulator>>() {
					});

					for (Emulator emulator : emulatorList) {
						targetEnvironmentList.add(emulator);

					}

				} else {

					for (Device device : deviceList) {
						targetEnvironmentList.add(device);

					}
				}

			} catch (UnrecognizedPropertyException e) {
				try {
					emulatorList = mapper.readValue(jsonOutput, new TypeReference<List<Emulator>>() {
					});

					for (Emulator emulator : emulatorList) {
						targetEnvironmentList.add(emulator);

					}
				} catch (UnrecognizedPropertyException ex) {

					browserList = mapper.readValue(jsonOutput, new TypeReference<List<Browser>>() {
					});

					for (Browser browser : browserList) {
						targetEnvironmentList.add(browser);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}

		return targetEnvironmentList;
	}

}

package com.zenrofen.rest;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.zenrofen.util.StepLibProperties;

import org.json.simple.JSONObject;

/**
 * 
 *	Class that inherits Job and with specific Api call related to Sauce
 */
public class SauceJob extends Job {
	
	/**
	 * Method to call rest api for a specific sauce job
	 * @param runId The runId of the job.
	 * @param sauceJobId The id from sauce labs.
	 * @param sauceUserId Your username that you put in sauce labs
	 * @param testName Name of your test
	 * @param apiKey Your api key that you put in sauce labs account
	 * @param realReportUrl A webpage url that will allow you to see the result and video of your test
	 */
	public void postSauceJob(String runId, String sauceJobId, String sauceUserId, String testName, String apiKey,
			String realReportUrl) {

		try {

			// The URL is built from the property directly, giving
			// <jobrestapiurl>jobs/<runId>/stepsaucejobs.
			String baseUrl = StepLibProperties.GetProperty("jobrestapiurl") + "jobs/";
			String place = "/stepsaucejobs";
			String requestBody = "{\"stepRunId\":\"" + runId + "\",\r\n" + "\"sauceJobId\":\"" + sauceJobId + "\",\r\n"
					+ "\"sauceUserId\":\"" + sauceUserId + "\",\r\n" + "\"testName\":\"" + JSONObject.escape(testName) + "\",\r\n"
					+ "\"apiKey\":\"" + apiKey + "\",\r\n" + "\"realReportUrl\":\"" + JSONObject.escape(realReportUrl) + "\"}";

			Client client = Client.create();

			WebResource webResource = client.resource(baseUrl +  runId + place);
			try {
				// The response is not inspected. A failed post shows up only as a printed stack
				// trace, and the method returns normally.
				ClientResponse response = webResource.type("application/json").post(ClientResponse.class, requestBody);
				response.close();

			} catch (RuntimeException e) {
				System.out.println("error");
				e.printStackTrace();
			}
			client.destroy();

		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
		}

	}
}

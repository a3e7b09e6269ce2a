/*
 * Opens remote WebDriver sessions for test steps and keeps the job id and run id they belong to.
 * The constructor copies the job id, run id and job name from the static fields of TestListener,
 * and Register can later replace the job and run ids. getDriver asks Server for a node URL for the
 * job and the chosen device or browser, opens a RemoteWebDriver on that node, keeps it in a
 * per-thread slot and posts the session's details through SauceJob. getStepWebDriver connects
 * instead to a URL built from the selenium.url property. StartSession and CompleteSession pass
 * straight through to StepCore.
 */
package com.zenrofen.core;

import com.zenrofen.listener.TestListener;
import com.zenrofen.rest.Job;
import com.zenrofen.rest.SauceJob;
import com.zenrofen.rest.Server;
import com.zenrofen.rest.StepCore;
import com.zenrofen.testclient.TargetEnvironment;
import com.zenrofen.util.StepLibProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

public class StepLib {

	private String jobId;
    private String runId;
    private String name;
    private String jobName;
	
	public StepLib() {
		super();
		this.jobId = TestListener.jobId;
		this.runId = TestListener.runId;
		this.jobName = TestListener.jobName;
	}
	
	/**
	 * A null name becomes "TEST_" plus a random UUID. The name is also written to
	 * TestListener.testName, which every instance shares, before this instance's job and run ids
	 * are used.
	 */
	public WebDriver getDriver(DesiredCapabilities capabilities, String testName) {
		if(testName == null) {
			testName = "TEST_" + UUID.randomUUID().toString();
		}

		TestListener.testName = testName;
		return getDriver(capabilities, testName, this.jobId, this.runId);
	}
	
	public WebDriver getStepWebDriver(DesiredCapabilities capabilities) throws MalformedURLException {
		return getStepWebDriver(capabilities, this.runId);
	}
	
	public WebDriver getStepWebDriver(DesiredCapabilities capabilities, final String runId) throws MalformedURLException {
		// The URL is the selenium.url property, then project id, "/wd/hub", and the run id.
		// For example, base "B", project "7" and run "r1" give "B/7/wd/hub/r1".
		return new RemoteWebDriver (new URL(StepLibProperties.GetProperty("selenium.url") + "/" + TestListener.projectId + "/wd/hub" + "/" + runId), capabilities);
	}
	
	/**
	 * When the capabilities carry a "targetEnvironment" entry, they are rebuilt from it through
	 * CapabilityFactory, which drops every other entry passed in. Its id goes to the server as a
	 * device id for types 1 and 2, or as a browser id otherwise. Without that entry, both ids stay
	 * null.
	 */
	public WebDriver getDriver(DesiredCapabilities capabilities, String name, String jobId, String runId) {
		// This thread's earlier driver is dropped, so a failure below gives null and not that driver.
		webDriver.remove();
		Server server = new Server();
		String nodeUrl = null;
		try {
			System.out.println("Checking if mobile device "+capabilities.getCapability("targetEnvironment"));
			// The cast happens before the null check. A missing entry casts to null and the block
			// below is skipped.
			TargetEnvironment targetEnvironment = (TargetEnvironment) capabilities.getCapability("targetEnvironment");
			String deviceId = null;
			String browserId=null;
			if (capabilities.getCapability("targetEnvironment")!=null){
				capabilities = new CapabilityFactory().Create(targetEnvironment, name);	
				if ((targetEnvironment.getType() == 1) || (targetEnvironment.getType() == 2)) deviceId = targetEnvironment.getId();
				else browserId = targetEnvironment.getId();
			}
			nodeUrl = server.GetServerUrl(jobId, deviceId, browserId);
			if(nodeUrl != null) {
				System.out.println("Calling Webdriver");
				// "/wd/hub" is appended to the node URL, so a node "N" gives "N/wd/hub".
				WebDriver driver = new RemoteWebDriver(new URL(nodeUrl + "/wd/hub"), capabilities);
				// The driver is stored before the details are posted, because PostSauceJobDetails
				// reads it back from this thread's slot.
				webDriver.set(driver);
				PostSauceJobDetails(runId, name);
				System.out.println("node is" + nodeUrl);
			} else {
				System.out.println("no such jobs exists/Returned null output");
			}
		} catch(Exception e) {
			// All failures are swallowed. The caller then gets null, or the new driver when only
			// posting its details failed.
			e.printStackTrace();
			System.out.println("Failed getBrowser()");
		} finally {
			// The node's connection is released once a node was given, whether or not the driver
			// was created and its details posted.
			if (nodeUrl != null) server.DecrementConnection(jobId);
		}
		
		
		return webDriver.get();
	}
	
	public String StartSession(String testSuiteName, int buildToolId, String accessKey, String projectId) {
		StepCore stepCore = new StepCore();
		return stepCore.CreateSession(testSuiteName, buildToolId, accessKey, projectId);
	}
	
	public int CompleteSession(String sessionId) {
		StepCore stepCore = new StepCore();
		return stepCore.EndSession(sessionId);
	}
	
	/**
	 * Returns the text between the first "(" and the next ")", so "x (abc) y" gives "abc". Text
	 * without "(" throws ArrayIndexOutOfBoundsException, and "()" gives an empty string.
	 */
	public String ExtractSauceJobName(String driver) {
		String[] split1 = driver.split("\\(");
        String[] split2 = split1[1].split("\\)");
        return split2[0];
	}
	
	/**
	 * Posts the session id, taken from the driver's text form, with the report URL and API key
	 * read back from the created session's capabilities. getCapability returns null for either of
	 * these when the session did not send it.
	 */
	private void PostSauceJobDetails(String runId, String name) {
		SauceJob sauceJob = new SauceJob();
		String sauceJobId = ExtractSauceJobName(webDriver.get().toString());
		String testReportUrl = (String) ((RemoteWebDriver) webDriver.get()).getCapabilities().getCapability("testobject_test_report_api_url");
		String apiKey = (String) ((RemoteWebDriver) webDriver.get()).getCapabilities().getCapability("testobjectApiKey");
		sauceJob.postSauceJob(runId, sauceJobId, "", name, apiKey, testReportUrl);
	}
	
	/**
	 * Registers the job through Job and takes "run_id" from the reply as this instance's run id,
	 * together with the given job id. The whole reply is returned to the caller.
	 */
	public JSONObject Register(String jobId) {
		
		JSONObject jsonObj = null;
		Job job = new Job();
		jsonObj = job.Register(jobId);
		String runId = (String) jsonObj.get("run_id");
		this.runId=runId;
		this.jobId = jobId;
		return jsonObj;
	}
	
	/**
	 * Holds one driver per thread, so threads that share one StepLib keep separate sessions.
	 * setWebDriver replaces this holder for all threads at once.
	 */
	private ThreadLocal<WebDriver> webDriver = new ThreadLocal<>();

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ThreadLocal<WebDriver> getWebDriver() {
		return webDriver;
	}

	public void setWebDriver(ThreadLocal<WebDriver> webDriver) {
		this.webDriver = webDriver;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
}

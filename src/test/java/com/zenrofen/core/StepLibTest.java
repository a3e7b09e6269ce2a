package com.zenrofen.core;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.zenrofen.StandInPlatform;
import com.zenrofen.listener.TestListener;
import com.zenrofen.rest.Job;
import com.zenrofen.util.StepLibProperties;

import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.Assert;
import org.testng.annotations.Test;

public class StepLibTest extends StandInPlatform {

	private StepLib registeredStepLib() {
		TestListener.jobId = "101";
		TestListener.projectId = "7";
		TestListener.runId = (String) new Job().Register("101").get("run_id");
		return new StepLib();
	}

	@Test
	public void sauceJobNameIsTheTextInParentheses() {
		assertEquals(new StepLib().ExtractSauceJobName("RemoteWebDriver: chrome on LINUX (wd42)"), "wd42");
		// Only the text inside the first pair of parentheses is taken.
		assertEquals(new StepLib().ExtractSauceJobName("x (a) (b)"), "a");
	}

	@Test
	public void driverRunsOnTheNodeThatThePlatformGives() throws Exception {
		StepLib stepLib = registeredStepLib();
		DesiredCapabilities capabilities = new DesiredCapabilities();
		// Index 1 is the second environment of job 101, the browser named "Firefox" that
		// TargetEnvironmentUtilTest reads.
		capabilities.setCapability("targetEnvironment", new Job().GetClientList("101").get(1));
		WebDriver driver = stepLib.getDriver(capabilities, "login_test");
		assertNotNull(driver);
		assertEquals(((RemoteWebDriver) driver).getCapabilities().getBrowserName(), "firefox");
		// The name joins the runId, the test name without underscores and the browser name with
		// underscores.
		assertEquals(((RemoteWebDriver) driver).getCapabilities().getCapability("name"),
				TestListener.runId + "_logintest_Firefox");
		// the session's details were posted for the run, so the platform knows its node
		String nodes = Read(StepLibProperties.GetProperty("restapiurl") + "101/run/" + TestListener.runId + "/");
		assertTrue(nodes.contains("\"servername\""), nodes);
		assertTrue(Files.readString(LOG.toPath()).contains("\"testName\":\"login_test\""));
		driver.quit();
		// a later driver that the platform can't give is null, not this thread's earlier driver
		stepLib.setJobId("999");
		assertNull(stepLib.getDriver(capabilities, "login_test"));
	}

	@Test
	public void nodeThatDoesNotAnswerGivesNoDriverAndItsConnectionIsReleased() throws Exception {
		StepLib stepLib = new StepLib();
		stepLib.setJobId("105");
		// Job 105's nodes do not answer, so no session starts. The log line showing the count back
		// at 0 shows that the node taken for it was released with a DELETE.
		assertNull(stepLib.getDriver(new DesiredCapabilities(), "offline_test"));
		assertTrue(Files.readString(LOG.toPath()).contains("connections of job 105: 0"));
	}

	@Test
	public void unknownJobGivesNoDriverAndNoNameGivesATestName() {
		StepLib stepLib = new StepLib();
		stepLib.setJobId("999");
		assertNull(stepLib.getDriver(new DesiredCapabilities(), null));
		// With no name given, the recorded testName is expected to start with "TEST_".
		assertTrue(TestListener.testName.startsWith("TEST_"));
	}

	@Test
	public void stepDriverRunsOnTheStepGridForARegisteredRunOnly() throws Exception {
		WebDriver driver = registeredStepLib().getStepWebDriver(DesiredCapabilities.chrome());
		assertNotNull(((RemoteWebDriver) driver).getSessionId());
		driver.quit();
		// The step grid answers 404 for a run it never registered, and that surfaces here as a
		// WebDriverException.
		Assert.assertThrows(WebDriverException.class,
				() -> new StepLib().getStepWebDriver(DesiredCapabilities.chrome(), "run-unknown"));
	}

	@Test
	public void sessionIsOpenedAndCompleted() {
		StepLib stepLib = new StepLib();
		String sessionId = stepLib.StartSession("suite", 1, "accessKey", "7");
		assertNotNull(sessionId);
		assertTrue(Integer.parseInt(TestListener.buildId) > 0);
		// CompleteSession returns the HTTP status: 200 for a known session and 404 for an unknown
		// one.
		assertEquals(stepLib.CompleteSession(sessionId), 200);
		assertEquals(stepLib.CompleteSession("unknown"), 404);
	}

	@Test
	public void registerGivesANewRunOfTheJob() throws Exception {
		StepLib stepLib = new StepLib();
		JSONObject run = stepLib.Register("102");
		assertEquals(run.get("job_id"), "102");
		assertEquals(stepLib.getRunId(), run.get("run_id"));
		assertTrue(Read(StepLibProperties.GetProperty("statusapiurl") + stepLib.getRunId() + "/status")
				.contains("running"));
		// An unknown job gives null instead of an exception.
		assertNull(new Job().Register("999"));
	}
}

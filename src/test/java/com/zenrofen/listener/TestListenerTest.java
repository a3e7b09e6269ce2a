package com.zenrofen.listener;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;

import com.zenrofen.StandInPlatform;
import com.zenrofen.report.AllureReportTest;
import com.zenrofen.util.StepLibProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.testng.TestNG;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

public class TestListenerTest extends StandInPlatform {

	@Test
	public void suiteRunIsRegisteredCountedReportedAndCompleted() throws Exception {
		XmlSuite suite = new XmlSuite();
		suite.setName("steplib run");
		// These are the parameters that onStart reads. With buildToolId "1", the report is
		// expected to use and then delete ./allure-results, which is filled just below with 2
		// passed and 1 failed result.
		suite.setParameters(Map.of("jobId", "101", "jobName", "browserJob", "projectId", "7", "buildToolId", "1",
				"accessKey", "key", "appPackage", "com.example"));
		suite.addListener(TestListener.class.getName());
		XmlTest test = new XmlTest(suite);
		test.setName("browsers");
		test.setXmlClasses(List.of(new XmlClass(UserSuite.class)));
		AllureReportTest.WriteResults(new File("allure-results"), 2, 1);
		TestNG testng = new TestNG();
		// Default listeners are off, so TestNG writes no reports of its own; TestListener is added
		// through the suite.
		testng.setUseDefaultListeners(false);
		testng.setXmlSuites(List.of(suite));

		testng.run();

		// The two passes are opensADriver's two rows, one per environment of job 101, and the one
		// failure is fails().
		assertEquals(TestListener.passedTests, 2);
		assertEquals(TestListener.failedTests, 1);
		assertEquals(TestListener.totalTests, 3);
		assertFalse(TestListener.endTime.before(TestListener.startTime));
		assertNotNull(TestListener.runId);
		String status = Read(StepLibProperties.GetProperty("statusapiurl") + TestListener.runId + "/status");
		assertTrue(status.contains("\"passed\":2,\"failed\":1"), status);
		String log = Files.readString(LOG.toPath());
		Matcher session = Pattern.compile("opened session (\\S+) \\(run " + TestListener.buildId + " of project 7\\)")
				.matcher(log);
		assertTrue(session.find(), log);
		assertTrue(log.contains("-> 200 completed session " + session.group(1)), log);
		File report = new File(StepLibProperties.GetProperty("videofolderurl") + "7/browserJob/"
				+ TestListener.buildId + "/allure");
		assertTrue(new File(report, "widgets/executors.json").exists());
		assertFalse(new File("allure-results").exists());
	}
}

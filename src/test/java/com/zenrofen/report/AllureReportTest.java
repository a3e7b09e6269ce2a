package com.zenrofen.report;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.zenrofen.core.CapabilityFactory;
import com.zenrofen.listener.TestListener;
import com.zenrofen.testclient.objects.Browser;
import com.zenrofen.util.StepLibProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import org.testng.annotations.Test;

public class AllureReportTest {

	/**
	 * Writes the results of 'passed' passed and 'failed' failed tests into 'dir', as a suite that
	 * uses allure-testng leaves them.
	 */
	public static void WriteResults(File dir, int passed, int failed) throws Exception {
		dir.mkdirs();
		for (int i = 0; i < passed + failed; i++) {
			String uuid = UUID.randomUUID().toString();
			Files.writeString(new File(dir, uuid + "-result.json").toPath(), "{\"uuid\":\"" + uuid
					+ "\",\"historyId\":\"" + uuid + "\",\"name\":\"test" + i + "\",\"fullName\":\"steplib.test" + i
					+ "\",\"status\":\"" + (i < passed ? "passed" : "failed") + "\",\"stage\":\"finished\","
					+ "\"start\":1700000000000,\"stop\":1700000001000,\"labels\":[{\"name\":\"suite\",\"value\":\"steplib\"}]}");
		}
	}

	private static String Read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	@Test
	public void reportOfBuildToolThreeIsBuiltFromTheTestngProjectAndRewritten() throws Exception {
		TestListener.buildToolId = 3;
		TestListener.projectId = "7";
		TestListener.jobName = "reportJob";
		TestListener.startTime = new Date();
		TestListener.endTime = new Date();
		TestListener.passedTests = 4;
		TestListener.failedTests = 2;
		TestListener.totalTests = 6;
		Browser browser = new Browser();
		browser.setId("b-report");
		browser.setType(3);
		browser.setName("Report Browser");
		new CapabilityFactory().Create(browser, "report");
		// AllureReport keeps the counts of the first report of this JVM: half of them are in the
		// results, and the rewrite puts the full counts in the widgets
		WriteResults(new File(StepLibProperties.GetProperty("testngprojectpath") + "7/reportJob/allure-results"),
				AllureReport.passedCount / 2, AllureReport.failedCount / 2);
		new File("allure-results").mkdirs();

		AllureReport.GenerateReport("b9", "run-report", "reportJob");

		File report = new File(StepLibProperties.GetProperty("videofolderurl") + "7/reportJob/b9/allure");
		String executors = Read(new File(report, "widgets/executors.json"));
		assertTrue(executors.contains(AllureReport.startTime) && executors.contains(AllureReport.endTime)
				&& executors.contains("\"" + AllureReport.totalCount + "\"") && executors.contains("Report Browser"),
				executors);
		assertTrue(Read(new File(report, "widgets/environment.json")).contains("Browser Name : Report Browser"));
		String summary = Read(new File(report, "widgets/summary.json"));
		assertTrue(summary.contains("\"passed\" : " + AllureReport.passedCount)
				&& summary.contains("\"failed\" : " + AllureReport.failedCount), summary);
		String allureFiles = StepLibProperties.GetProperty("allurefilespath");
		assertEquals(Read(new File(report, "style.css")), Read(new File(allureFiles, "style.css")));
		assertEquals(Read(new File(report, "app.js")), Read(new File(allureFiles, "app.js")));
		assertFalse(new File("allure-results").exists());
	}
}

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
		// mkdirs lets the folder be missing; any files already in it are left in place.
		dir.mkdirs();
		for (int i = 0; i < passed + failed; i++) {
			String uuid = UUID.randomUUID().toString();
			// Each result gets a fresh UUID, used as uuid, historyId and file name. The first
			// 'passed' indices are passed and the rest failed, so passed 2 and failed 1 give test0
			// and test1 passed and test2 failed. start and stop are fixed values 1000 ms apart.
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
		// These statics are the report's inputs. With build tool 3, the report is expected to read
		// its results from the testngprojectpath folder for project 7 and job reportJob, the same
		// folder that the results are written into below.
		TestListener.buildToolId = 3;
		TestListener.projectId = "7";
		TestListener.jobName = "reportJob";
		TestListener.startTime = new Date();
		TestListener.endTime = new Date();
		AllureReport.passedCount = 4;
		AllureReport.failedCount = 2;
		AllureReport.totalCount = 6;
		// Creating capabilities is what adds each browser to the list that the environment widget
		// is built from.
		for (String[] environment : new String[][] { { "r11", "Report Browser" }, { "r1", "Other Browser" } }) {
			Browser browser = new Browser();
			browser.setId(environment[0]);
			browser.setType(3);
			browser.setName(environment[1]);
			new CapabilityFactory().Create(browser, "report");
		}
		// the results hold half of the passed tests, which the rewrite makes whole, and 10 failed
		// tests, a count that only begins with half of the failed ones and stays
		File results = new File(StepLibProperties.GetProperty("testngprojectpath") + "7/reportJob/allure-results");
		WriteResults(results, 2, 10);

		AllureReport.GenerateReport("b9", "run-report", "reportJob");

		File report = new File(StepLibProperties.GetProperty("videofolderurl") + "7/reportJob/b9/allure");
		String executors = Read(new File(report, "widgets/executors.json"));
		// The start and end times, the total count in quotes and an environment name are all
		// expected in the executors widget.
		assertTrue(executors.contains(AllureReport.startTime) && executors.contains(AllureReport.endTime)
				&& executors.contains("\"" + AllureReport.totalCount + "\"") && executors.contains("Report Browser"),
				executors);
		String environments = Read(new File(report, "widgets/environment.json"));
		assertTrue(environments.contains("Browser Name : Report Browser")
				&& environments.contains("Browser Name : Other Browser"), environments);
		String summary = Read(new File(report, "widgets/summary.json"));
		assertTrue(summary.contains("\"passed\" : 4") && summary.contains("\"failed\" : 10"), summary);
		String allureFiles = StepLibProperties.GetProperty("allurefilespath");
		// Both assets must match the ones under allurefilespath exactly, compared as text.
		assertEquals(Read(new File(report, "style.css")), Read(new File(allureFiles, "style.css")));
		assertEquals(Read(new File(report, "app.js")), Read(new File(allureFiles, "app.js")));
		// The results folder is removed once the report is built.
		assertFalse(results.exists());
	}
}

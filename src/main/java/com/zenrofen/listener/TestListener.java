/*
 * A suite listener whose static fields carry a run's values between onStart, onFinish and the rest
 * of the library, so each suite's start overwrites the previous one's values. onFinish depends on
 * the sessionId and runId that onStart left.
 */
package com.zenrofen.listener;

import com.zenrofen.core.StepLib;
import com.zenrofen.report.AllureReport;
import com.zenrofen.report.VideoReport;
import com.zenrofen.rest.Job;

import java.util.Date;

import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.ISuiteResult;
import org.testng.ITestContext;

/**
 * The TestNG listener named in testng.xml. It holds the run's values for the rest of the
 * library: it opens the platform session and registers the run when the suite starts, and
 * posts the counts, copies the videos, builds the report and completes the session when it ends.
 */
public class TestListener implements ISuiteListener {

	public static String jobId;
	public static String runId;
	public static String jobName;
	public static String testName;
	public static String projectId;
	public static String buildId;
	public static String packageName;
	public static int buildToolId;
	public static int totalTests;
	public static int passedTests;
	public static int failedTests;
	public static Date startTime;
	public static Date endTime;

	private static String sessionId;

	@Override
	public void onStart(ISuite suite) {
		startTime = new Date();
		projectId = suite.getParameter("projectId");
		jobId = suite.getParameter("jobId");
		jobName = suite.getParameter("jobName");
		// parseInt throws NumberFormatException when this parameter is missing or not a number,
		// and that happens before any session is opened.
		buildToolId = Integer.parseInt(suite.getParameter("buildToolId"));
		packageName = suite.getParameter("appPackage");

		StepLib stepLib = new StepLib();
		sessionId = stepLib.StartSession(suite.getName(), buildToolId, suite.getParameter("accessKey"), projectId);
		System.out.println("session id: " + sessionId + ", build id: " + buildId);

		// Without a jobId no run is registered, and runId keeps whatever value it had before.
		if (jobId != null) {
			stepLib.Register(jobId);
			runId = stepLib.getRunId();
		}
	}

	@Override
	public void onFinish(ISuite suite) {
		endTime = new Date();
		// The counters are reset first, so they hold this suite's results only. Skipped tests add
		// to the total but to neither of the other counts; for example, 2 passed, 1 failed and 1
		// skipped give a total of 4.
		passedTests = 0;
		failedTests = 0;
		totalTests = 0;
		for (ISuiteResult result : suite.getResults().values()) {
			ITestContext context = result.getTestContext();
			passedTests += context.getPassedTests().size();
			failedTests += context.getFailedTests().size();
			totalTests += context.getPassedTests().size() + context.getFailedTests().size()
					+ context.getSkippedTests().size();
		}
		System.out.println("passed: " + passedTests + ", failed: " + failedTests + ", total: " + totalTests);

		// This call is outside any try, so an exception from it skips the video copy, the report
		// and the session completion.
		new Job().Complete(runId, passedTests, failedTests);
		try {
			// The video copy and the report each have their own try, so one failing still lets the
			// other run and the session be completed.
			VideoReport.CopyVideo(buildId, jobName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AllureReport.GenerateReport(buildId, runId, jobName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new StepLib().CompleteSession(sessionId);
	}
}

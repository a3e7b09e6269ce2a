/*
 * Feeds TestNG a set of target environments for data-driven tests. The provider reads eight
 * parameters of the current test from the suite XML and passes them to TargetEnvironmentUtil. Each
 * row of the returned array becomes one test invocation.
 */
package com.zenrofen.testclient;

import com.zenrofen.util.TargetEnvironmentUtil;

import org.testng.ITestContext;
import org.testng.annotations.DataProvider;

public class TargetEnvironmentDp {

	@DataProvider(name = "targetEnvironment")
	public static Object[][] GetTestClientObjects(ITestContext context) throws Exception {

		// The argument order must match the utility's signature. A parameter missing from the XML
		// arrives as null: a null jobId makes the utility look the job up by jobName, and a null
		// buildToolId makes Integer.parseInt throw.
		return new TargetEnvironmentUtil().GetTargetEnvironmentAsObjArray(
				context.getCurrentXmlTest().getParameter("jobId"),
				context.getCurrentXmlTest().getParameter("jobName"),
				context.getCurrentXmlTest().getParameter("projectId"),
				context.getCurrentXmlTest().getParameter("testobjectApiKey"),
				context.getCurrentXmlTest().getParameter("appPackage"),
				context.getCurrentXmlTest().getParameter("appActivity"),
				context.getCurrentXmlTest().getParameter("sauceApkName"),
				context.getCurrentXmlTest().getParameter("buildToolId"));

	}

}

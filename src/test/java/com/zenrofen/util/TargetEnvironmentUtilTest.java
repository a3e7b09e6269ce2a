package com.zenrofen.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.zenrofen.StandInPlatform;
import com.zenrofen.listener.TestListener;
import com.zenrofen.testclient.objects.Browser;
import com.zenrofen.testclient.objects.Device;
import com.zenrofen.testclient.objects.Emulator;

import org.testng.annotations.Test;

public class TargetEnvironmentUtilTest extends StandInPlatform {

	private final TargetEnvironmentUtil util = new TargetEnvironmentUtil();

	@Test
	public void jobIdGivesItsBrowsers() throws Exception {
		// Each row holds one environment in column 0. The arguments after the project are copied
		// onto device and emulator entries, and the last argument is the build tool, parsed as an
		// int.
		Object[][] rows = util.GetTargetEnvironmentAsObjArray("101", null, "7", "key", "com.example", ".Main",
				"app.apk", "1");
		assertEquals(rows.length, 2);
		Browser browser = (Browser) rows[1][0];
		assertEquals(browser.getId(), "b2");
		assertEquals(browser.getName(), "Firefox");
		assertEquals(browser.getVersion(), "88");
		// The call also stores the job id and the parsed build tool in TestListener's statics.
		assertEquals(TestListener.jobId, "101");
		assertEquals(TestListener.buildToolId, 1);
	}

	@Test
	public void jobNameGivesItsDeviceWithTheTestngFields() throws Exception {
		// With no job id, the project and job name select the job instead.
		Object[][] rows = util.GetTargetEnvironmentAsObjArray(null, "deviceJob", "7", "key", "com.example", ".Main",
				"app.apk", "3");
		assertEquals(rows.length, 1);
		Device device = (Device) rows[0][0];
		assertEquals(device.getModelName(), "Pixel 5");
		assertEquals(device.getCpu(), "Snapdragon 765G");
		assertEquals(device.getTestobjectApiKey(), "key");
		assertEquals(device.getAppPackage(), "com.example");
		assertEquals(device.getAppActivity(), ".Main");
		assertEquals(device.getSauceApkName(), "app.apk");
		assertEquals(TestListener.jobName, "deviceJob");
	}

	@Test
	public void emulatorJobGivesEmulatorsWithTheAppFields() throws Exception {
		Object[][] rows = util.GetTargetEnvironmentAsObjArray("103", null, "7", "key", "com.example", ".Main",
				"app.apk", "1");
		Emulator emulator = (Emulator) rows[0][0];
		assertEquals(emulator.getModelName(), "Nexus 5 API 29");
		assertEquals(emulator.getApiLevel(), "29");
		assertEquals(emulator.getAppActivity(), ".Main");
		assertEquals(emulator.getSauceApkName(), "app.apk");
	}

	@Test
	public void noEnvironmentsUnknownJobsAndBadBuildToolsAreErrors() {
		// Job 104 lists no environments, which is an error whose message mentions target
		// environments rather than an empty array.
		Exception empty = expectThrows(Exception.class,
				() -> util.GetTargetEnvironmentAsObjArray("104", null, "7", null, null, null, null, "1"));
		assertTrue(empty.getMessage().contains("target environments"));
		assertThrows(Exception.class,
				() -> util.GetTargetEnvironmentAsObjArray("999", null, "7", null, null, null, null, "1"));
		assertThrows(Exception.class,
				() -> util.GetTargetEnvironmentAsObjArray(null, "noSuchJob", "7", null, null, null, null, "1"));
		// A build tool that is not a number fails with NumberFormatException.
		assertThrows(NumberFormatException.class,
				() -> util.GetTargetEnvironmentAsObjArray("101", null, "7", null, null, null, null, "one"));
	}
}

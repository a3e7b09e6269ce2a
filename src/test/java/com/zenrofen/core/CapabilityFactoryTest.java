/*
 * Checks the capabilities built for each kind of target environment without any server. A device
 * with no appPackage gets the device-cloud set, and a device with an appPackage gets the local
 * set. An emulator gets its app fields, and a browser is chosen from its name.
 */
package com.zenrofen.core;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.zenrofen.listener.TestListener;
import com.zenrofen.testclient.objects.Allure;
import com.zenrofen.testclient.objects.Browser;
import com.zenrofen.testclient.objects.Device;
import com.zenrofen.testclient.objects.Emulator;

import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.annotations.Test;

public class CapabilityFactoryTest {

	/**
	 * Fills every field that the capability sets read; only appPackage and appActivity differ
	 * between the two device tests.
	 */
	private Device device(String appPackage, String appActivity) {
		Device device = new Device();
		device.setId("d-caps");
		device.setType(1);
		device.setOs("Android");
		device.setOsVersion("11");
		device.setModelName("Pixel 5");
		device.setTestobjectApiKey("key");
		device.setSauceApkName("app.apk");
		device.setAppPackage(appPackage);
		device.setAppActivity(appActivity);
		return device;
	}

	private Browser browser(String name) {
		Browser browser = new Browser();
		browser.setId("b-caps");
		browser.setType(3);
		browser.setName(name);
		browser.setOs("LINUX");
		return browser;
	}

	@Test
	public void deviceWithoutAppGoesToTheDeviceCloud() {
		DesiredCapabilities caps = new CapabilityFactory().Create(device(null, null), "login");
		assertEquals(caps.getCapability("testobjectApiKey"), "key");
		assertEquals(caps.getCapability("platformName"), "Android");
		assertEquals(caps.getCapability("deviceName"), "Pixel 5");
		assertEquals(caps.getCapability("app"), "app.apk");
		// The device-cloud set carries an empty browserName rather than none at all.
		assertEquals(caps.getCapability("browserName"), "");
		assertNull(caps.getCapability("appPackage"));
	}

	@Test
	public void deviceWithAnAppRunsOnPremises() {
		DesiredCapabilities caps = new CapabilityFactory().Create(device("com.example", null), "login");
		assertEquals(caps.getCapability("appPackage"), "com.example");
		assertEquals(caps.getCapability("applicationName"), "Pixel 5");
		// The timeout is expected as the string "120", not as a number.
		assertEquals(caps.getCapability("newCommandTimeout"), "120");
		assertNull(caps.getCapability("testobjectApiKey"));
		assertNull(caps.getCapability("app"));
	}

	@Test
	public void emulatorGetsItsApp() {
		Emulator emulator = new Emulator();
		emulator.setId("e-caps");
		emulator.setType(2);
		emulator.setOs("Android");
		emulator.setModelName("Nexus 5");
		emulator.setAppPackage("com.example");
		emulator.setAppActivity(".Main");
		emulator.setSauceApkName("app.apk");
		// Built with StepCapabilities directly rather than through CapabilityFactory.Create.
		DesiredCapabilities caps = new StepCapabilities(emulator, "login");
		assertEquals(caps.getCapability("appActivity"), ".Main");
		assertEquals(caps.getCapability("app"), "app.apk");
		assertEquals(caps.getCapability("deviceName"), "Nexus 5");
	}

	@Test
	public void browserIsChosenByTheFirstNameItContains() {
		DesiredCapabilities caps = new CapabilityFactory().Create(browser("Chrome IE mode"), "login");
		// "Chrome IE mode" also contains "IE", yet "chrome" is expected, so the chrome match must
		// win.
		assertEquals(caps.getBrowserName(), "chrome");
		assertEquals(caps.getCapability("platform").toString(), "LINUX");
		assertEquals(new CapabilityFactory().Create(browser("Firefox"), "login").getBrowserName(), "firefox");
		assertEquals(new CapabilityFactory().Create(browser("Internet Explorer"), "login").getBrowserName(),
				"internet explorer");
		DesiredCapabilities unknown = new CapabilityFactory().Create(browser("Lynx"), "login");
		// A name that matches no browser gives an empty browserName, but the platform is still set
		// from os.
		assertEquals(unknown.getBrowserName(), "");
		assertEquals(unknown.getCapability("platform").toString(), "LINUX");
	}

	@Test
	public void nameJoinsRunTestAndEnvironmentAndTheReportListGetsTheEnvironment() {
		// Sets the shared static runId because the name capability begins with it; other tests
		// overwrite this value.
		TestListener.runId = "run7";
		Browser browser = browser("Chrome on a very long platform name");
		DesiredCapabilities caps = new CapabilityFactory().Create(browser, "my_long_test_name_of_login");
		// Each part loses its underscores and is cut to 15 characters.
		// "my_long_test_name_of_login" becomes "mylongtestnameo" and the environment name becomes
		// "Chrome on a ver", and both are joined after "run7" with underscores.
		assertEquals(caps.getCapability("name"), "run7_mylongtestnameo_Chrome on a ver");
		// Create also adds the environment to this static list, which is never cleared between
		// tests, so only membership is checked.
		assertTrue(Allure.targetEnvironmentList.contains(browser));
	}
}

/*
 * Its outcomes are the counts that TestListenerTest expects. Each data row passes only if StepLib
 * returns a driver, since a null driver fails assertNotNull before quit is reached.
 */
package com.zenrofen.listener;

import com.zenrofen.core.StepLib;
import com.zenrofen.testclient.TargetEnvironment;
import com.zenrofen.testclient.TargetEnvironmentDp;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * A user's tests, run by TestListenerTest: one that gets a driver for each browser of the job
 * and passes, and one that fails.
 */
public class UserSuite {

	@Test(dataProvider = "targetEnvironment", dataProviderClass = TargetEnvironmentDp.class)
	public void opensADriver(TargetEnvironment targetEnvironment) {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("targetEnvironment", targetEnvironment);
		WebDriver driver = new StepLib().getDriver(capabilities, "opensADriver");
		Assert.assertNotNull(driver);
		driver.quit();
	}

	@Test
	public void fails() {
		Assert.fail("a failing test of the run");
	}
}

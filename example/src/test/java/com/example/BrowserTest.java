/*
 * An example user test. TestNG calls opensTheApp once for each row that TargetEnvironmentDp
 * supplies, and the environment reaches StepLib under the "targetEnvironment" capability. A null
 * driver fails the assertion, and its message names the environment's id.
 */
package com.example;

import com.zenrofen.core.StepLib;
import com.zenrofen.testclient.TargetEnvironment;
import com.zenrofen.testclient.TargetEnvironmentDp;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.Assert;
import org.testng.annotations.Test;

public class BrowserTest {

	@Test(dataProvider = "targetEnvironment", dataProviderClass = TargetEnvironmentDp.class)
	public void opensTheApp(TargetEnvironment targetEnvironment) {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("targetEnvironment", targetEnvironment);
		WebDriver driver = new StepLib().getDriver(capabilities, "opensTheApp");
		Assert.assertNotNull(driver, "no driver for " + targetEnvironment.getId());
		driver.quit();
	}
}

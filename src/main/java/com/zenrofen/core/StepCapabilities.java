/*
 * A DesiredCapabilities object seeded with the set that CapabilityFactory builds for the given
 * environment and test name.
 */
package com.zenrofen.core;

import com.zenrofen.testclient.TargetEnvironment;

import org.openqa.selenium.remote.DesiredCapabilities;

public class StepCapabilities extends DesiredCapabilities {
	
	public StepCapabilities(TargetEnvironment targetEnvironment, String testName) {
		super(new CapabilityFactory().Create(targetEnvironment, testName));
	}
}

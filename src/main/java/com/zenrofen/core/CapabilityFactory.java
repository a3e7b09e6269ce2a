/*
 * Builds the Selenium or Appium capability set for one target environment and test, and also
 * appends that environment to the shared Allure.targetEnvironmentList that the report reads later.
 * The environment's type code picks the branch: 1 is cast to Device, 2 to Emulator, and any other
 * value to Browser. The model name or browser name from that branch is kept for naming the
 * session. Device and emulator branches fill in platform and app settings one by one, while the
 * browser branch starts from a preset for the named browser. Every result ends with a "name"
 * capability built from that name and the test name.
 */
package com.zenrofen.core;

import com.zenrofen.testclient.TargetEnvironment;
import com.zenrofen.testclient.objects.Allure;
import com.zenrofen.testclient.objects.Browser;
import com.zenrofen.testclient.objects.Device;
import com.zenrofen.testclient.objects.Emulator;
import com.zenrofen.util.VideoUtil;

import org.openqa.selenium.remote.DesiredCapabilities;

public class CapabilityFactory {

	private String testName;
	
	/**
	 * Each call appends to the shared list, even when the same environment is already there;
	 * AllureReport removes repeats by id later. The testName field is overwritten on every call.
	 */
	public DesiredCapabilities Create(TargetEnvironment targetEnvironment, String testName){
		Allure.targetEnvironmentList.add(targetEnvironment);
		this.testName = testName;
		
		DesiredCapabilities capabilities = new DesiredCapabilities();
		// The flags mirror the type check below, so exactly one of the three capability branches
		// runs. The environment objects that are not chosen stay as empty defaults.
		Boolean isDevice = false;
		Boolean isEmulator = false;
		Boolean isBrowser = false;
		Device device = new Device();
		Browser browser = new Browser();
		Emulator emulator = new Emulator();
		String targetEnvName;
		
		// Type 1 must be a Device and type 2 an Emulator, and any other code is cast to Browser,
		// so a class that does not match its code makes the cast throw ClassCastException.
		if(targetEnvironment.getType() == 1){
			device = (Device) targetEnvironment;
			isDevice = true;
			targetEnvName = device.getModelName();
		}
		else if (targetEnvironment.getType() == 2) {
			emulator = (Emulator) targetEnvironment;
			isEmulator = true;
			targetEnvName = emulator.getModelName();
		} 
		else {
			browser = (Browser) targetEnvironment;
			isBrowser = true;
			targetEnvName = browser.getName();
		}
		
		if(isDevice) {
			
			// A device takes this branch only when app package and app activity are both null. If
			// either one is set, it takes the else branch, which passes the other value on as it
			// is, null included.
			if (device.getAppActivity()==null && device.getAppPackage()==null) {
			    System.out.println("inside saucelabs");
			    System.out.println("printing mobile device details  "+device.toString());
			    // The API key capability is added only when the device has one.
			    if(device.getTestobjectApiKey() != null) capabilities.setCapability("testobjectApiKey", device.getTestobjectApiKey());
				capabilities.setCapability("platformName",device.getOs());
				capabilities.setCapability("deviceName", device.getModelName());
				capabilities.setCapability("platformVersion", device.getOsVersion());
				capabilities.setCapability("app", device.getSauceApkName());
				// browserName is set empty next to the app capability, so the session asks for the
				// app and no browser.
				capabilities.setCapability("browserName", "");
				capabilities.setCapability("deviceOrientation", "portrait");
				capabilities.setCapability("appiumVersion", "1.8.1");
			 } else {		
				System.out.println("inside on prem");
				System.out.println("printing device details  "+device.toString());
				
				capabilities.setCapability("platformVersion", device.getOsVersion());
				capabilities.setCapability("platformName", device.getOs());
								
				capabilities.setCapability("appPackage", device.getAppPackage());
				capabilities.setCapability("appActivity", device.getAppActivity());				
				capabilities.setCapability("appiumVersion", "1.8.1");
				capabilities.setCapability("applicationName", device.getModelName());
				capabilities.setCapability("deviceName", device.getModelName());
				capabilities.setCapability("newCommandTimeout", "120");
				System.out.println("--------------");
			 }
		}
		else if (isEmulator) {
			System.out.println("inside on prem");
			System.out.println("printing emulator details  "+emulator.toString());
			
			capabilities.setCapability("platformVersion", emulator.getOsVersion());
			capabilities.setCapability("platformName", emulator.getOs());
							
			capabilities.setCapability("appPackage", emulator.getAppPackage());
			capabilities.setCapability("appActivity", emulator.getAppActivity());		
			// Unlike the device branch, emulators get app as well as package and activity.
			capabilities.setCapability("app", emulator.getSauceApkName());
			capabilities.setCapability("appiumVersion", "1.8.1");
			capabilities.setCapability("applicationName", emulator.getModelName());
			capabilities.setCapability("deviceName", emulator.getModelName());
			capabilities.setCapability("newCommandTimeout", "120");
		}
		else if (isBrowser) {
			System.out.println("Inside browser testing");
			try {
				String browserName = browser.getName();
				  	// The first substring match wins, in this order, so "ie" or "explorer" is
				  	// tested only on names that none of the earlier browsers matched. A name that
				  	// matches none keeps the empty capabilities created above, and only platform
				  	// and version are added to it.
				  	if(browserName.toLowerCase().contains("chrome")) {
				  		capabilities = DesiredCapabilities.chrome();
					}
					else if(browserName.toLowerCase().contains("firefox")) {
						capabilities = DesiredCapabilities.firefox();
					}
					else if(browserName.toLowerCase().contains("safari")) {
						capabilities = DesiredCapabilities.safari();
					}
					else if(browserName.toLowerCase().contains("edge")) {
						capabilities = DesiredCapabilities.edge();
					}
					else if(browserName.toLowerCase().contains("opera")) {
						capabilities = DesiredCapabilities.opera();
					}
					else if(browserName.toLowerCase().contains("ie") || browserName.toLowerCase().contains("explorer")) {
						capabilities = DesiredCapabilities.internetExplorer();
					}
					// Platform and version are added only when non-null, on top of the preset for
					// the browser.
					if (browser.getOs()!=null) capabilities.setCapability("platform", browser.getOs());
					if (browser.getVersion()!=null) capabilities.setCapability("version", browser.getVersion());
				}
			catch (ClassCastException e){
				System.out.println(e.getMessage());
			}
		}
		// Set last so that every branch gets it, including a browser branch whose capabilities
		// object was replaced by a preset above.
		capabilities.setCapability("name", VideoUtil.CreateFileName(targetEnvName, testName));
		return capabilities;
	}
}

/*
 * Models a target environment for a real device: its hardware and OS details, plus the app and
 * TestObject settings a run needs. TargetEnvironmentUtil casts type-1 entries to Device and sets
 * four of these fields from testng.xml. The other fields change only through their setters.
 */
package com.zenrofen.testclient.objects;

import com.zenrofen.testclient.TargetEnvironment;

/*
 * A device objects is used to represent a REAL device known to the test execution
 * platform.
 */
public class Device extends TargetEnvironment {

	// basic device information
	String os;
	/**
	 * The fields have package access, so classes in this package can read them without the
	 * getters.
	 */
	String osVersion;
	String screenSize;
	String ram;
	String apiLevel;
	String cpu;
	String internalStorage;
	String modelName;
	/**
	 * TargetEnvironmentUtil sets this field and the three below it from testng.xml, replacing
	 * whatever the job lookup stored.
	 */
	String testobjectApiKey;
	String appPackage;
	String appActivity;
	String sauceApkName;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getRam() {
		return ram;
	}

	public void setRam(String ram) {
		this.ram = ram;
	}

	public String getApiLevel() {
		return apiLevel;
	}

	public void setApiLevel(String apiLevel) {
		this.apiLevel = apiLevel;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getInternalStorage() {
		return internalStorage;
	}

	public void setInternalStorage(String internalStorage) {
		this.internalStorage = internalStorage;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTestobjectApiKey() {
		return testobjectApiKey;
	}

	public void setTestobjectApiKey(String testobjectApiKey) {
		this.testobjectApiKey = testobjectApiKey;
	}

	/**
	 * Every field stays null until its setter is called.
	 */
	public Device() {
		super();
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getAppActivity() {
		return appActivity;
	}

	public void setAppActivity(String appActivity) {
		this.appActivity = appActivity;
	}

	public String getSauceApkName() {
		return sauceApkName;
	}

	public void setSauceApkName(String sauceApkName) {
		this.sauceApkName = sauceApkName;
	}

	@Override
	public String toString() {
		// Prints only this class's own fields; nothing inherited from TargetEnvironment appears.
		return "Device [os=" + os + ", osVersion=" + osVersion + ", screenSize=" + screenSize + ", ram=" + ram
				+ ", apiLevel=" + apiLevel + ", cpu=" + cpu + ", internalStorage=" + internalStorage + ", modelName="
				+ modelName + ", testobjectApiKey=" + testobjectApiKey + ", appPackage=" + appPackage + ", appActivity="
				+ appActivity + ", sauceApkName=" + sauceApkName + "]";
	}

}

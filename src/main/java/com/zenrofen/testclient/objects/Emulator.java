/*
 * A TargetEnvironment that carries an emulator's hardware and os values plus the app to launch.
 * Every value is kept as a string, for example apiLevel "29". The tests show modelName,
 * appActivity and sauceApkName reaching the capabilities as deviceName, appActivity and app.
 */
package com.zenrofen.testclient.objects;

import com.zenrofen.testclient.TargetEnvironment;

/*
 * An emulator object is used to represent an emulated device known to the test
 * execution platform.
 */
public class Emulator extends TargetEnvironment {

	// basic emulator information
	String os;
	String osVersion;
	String screenSize;
	String ram;
	String apiLevel;
	String internalStorage;
	String modelName;
	/**
	 * TargetEnvironmentUtil overwrites these three from testng.xml parameters for type 2
	 * environments.
	 */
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
		// Lists only this class's own fields and leaves out the inherited id and type; a value
		// never set prints as null.
		return "Emulator [os=" + os + ", osVersion=" + osVersion + ", screenSize=" + screenSize + ", ram=" + ram
				+ ", apiLevel=" + apiLevel + ", internalStorage=" + internalStorage + ", modelName=" + modelName
				+ ", appPackage=" + appPackage + ", appActivity=" + appActivity + ", sauceApkName=" + sauceApkName
				+ "]";
	}

}

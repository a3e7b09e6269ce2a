/*
 * Adds a browser's name, os and version to TargetEnvironment. CapabilityFactoryTest shows the
 * browser being chosen from the name and the platform taken from os.
 */
package com.zenrofen.testclient.objects;

import com.zenrofen.testclient.TargetEnvironment;

/*
 * A browser object is used to represent a browser known to the test execution
 * platform.
 */
public class Browser extends TargetEnvironment {

	String name;
	String os;
	String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

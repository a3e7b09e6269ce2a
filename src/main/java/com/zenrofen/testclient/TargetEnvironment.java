/*
 * Holds the id and type number that every kind of target environment shares; type stays 0 until
 * setType is called.
 */
package com.zenrofen.testclient;

/*
 * A target environment is one entry of a job on the test execution platform:
 * type 1 is a device, type 2 an emulator, and any other type a browser.
 */
public class TargetEnvironment {

	String id;
	int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

package com.zenrofen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class StepLibProperties {
	/**
	 * Properties.load adds to existing entries without clearing them, so a key loaded once keeps
	 * its value in later calls.
	 */
	static Properties prop = new Properties();
	static InputStream inputStream = null;
	private static final String propertyFile = "./steplib.properties";

	/**
	 * Reads a property from the stepLib property file.
	 * 
	 * @param key the property name
	 * @return the property value, or null if it is not set
	 */
	public static String GetProperty(String key) {
		// try retrieve a property
		try {
			inputStream = new FileInputStream(new File(propertyFile));
			prop.load(inputStream);
		} catch (Exception e) {
			// On a read failure the trace is printed and the lookup still runs against whatever
			// was loaded before, or returns null.
			e.printStackTrace();
		} finally {
			// release the file handle opened above
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return prop.getProperty(key);
	}
}

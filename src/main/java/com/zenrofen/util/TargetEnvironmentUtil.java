package com.zenrofen.util;

import com.zenrofen.listener.TestListener;
import com.zenrofen.rest.Job;
import com.zenrofen.testclient.TargetEnvironment;
import com.zenrofen.testclient.objects.Device;
import com.zenrofen.testclient.objects.Emulator;

import java.util.List;

/**
 * The 'TargetEnvironmentUtil' class exists as a TestngDataProvider utility
 * class and deals with processing TestngDp parameters to yield an array of
 * TargetEnvironment objects for TEP execution.
 *
 */
public class TargetEnvironmentUtil {

	/**
	 * Based on TestNG Testng.xml parameters, get the target environments of the
	 * job given by 'jobId', or by 'jobName' when no job id is given, and return
	 * them to TestNG.
	 */
	public Object[][] GetTargetEnvironmentAsObjArray(String jobId, String jobName, String projectId,
			String testobjectApiKey, String appPackage, String appActivity, String sauceApkName, String buildToolId)
			throws Exception {

		//////////////////////////////////////////////////////////////////////////////////////////////////
		// Obtain a new list of target Environment based on jobName/jobId //
		//////////////////////////////////////////////////////////////////////////////////////////////////

		TestListener.buildToolId = Integer.parseInt(buildToolId);

		// buildToolId is parsed before this check, so it must be a valid integer on both paths or
		// NumberFormatException is thrown.
		if (jobId == null) {
			return GetTargetEnvironmentAsObjArray(jobName, projectId, testobjectApiKey, appPackage, appActivity,
					sauceApkName);
		}

		// Only the id path records jobId; TestListener.jobName is set only by the name overload.
		TestListener.jobId = jobId;

		List<TargetEnvironment> targetEnvironmentList = new Job().GetClientList(jobId);

		// An empty result is an error, so TestNG never receives a data set with zero rows.
		if (targetEnvironmentList.isEmpty())
			throw new Exception("Error while getting target environments for a job.");

		// serialize list of target environments into array of object
		Object[][] targetEnvironmentObject = new Object[targetEnvironmentList.size()][1];

		// One row per environment, one element per row, so each test invocation receives exactly
		// one TargetEnvironment.
		for (int i = 0; i < targetEnvironmentList.size(); i++) {

			// Type 1 entries must be Device instances and type 2 entries Emulator instances, or
			// the cast below throws ClassCastException.
			if (targetEnvironmentList.get(i).getType() == 1) {
				//////////////////////////////////////////////////////////////////////////////////////////////////
				// If the target environment is a DEVICE, we need to enrich the //
				// fields of the objects with information that were on testng.xml //
				//////////////////////////////////////////////////////////////////////////////////////////////////
				// The list's own object is modified, so the testng.xml values replace whatever
				// GetClientList put in these fields.
				Device device = (Device) targetEnvironmentList.get(i);
				device.setTestobjectApiKey(testobjectApiKey);
				device.setAppActivity(appActivity);
				device.setAppPackage(appPackage);
				device.setSauceApkName(sauceApkName);
				targetEnvironmentObject[i][0] = device;
			} else if (targetEnvironmentList.get(i).getType() == 2) {
				//////////////////////////////////////////////////////////////////////////////////////////////////
				// If the target environment is an EMULATOR, we need to enrich the //
				// fields of the objects with information that were on testng.xml //
				//////////////////////////////////////////////////////////////////////////////////////////////////
				// Emulators receive the app fields but no testobjectApiKey.
				Emulator emulator = (Emulator) targetEnvironmentList.get(i);
				emulator.setAppActivity(appActivity);
				emulator.setAppPackage(appPackage);
				emulator.setSauceApkName(sauceApkName);
				targetEnvironmentObject[i][0] = emulator;
			} else {
				// Any other type is passed to TestNG unchanged.
				targetEnvironmentObject[i][0] = targetEnvironmentList.get(i);
			}
		}

		return targetEnvironmentObject;
	}

	/**
	 * Based on TestNG Testng.xml parameters, get the target environments of the
	 * job given by 'jobName' and 'projectId' and return them to TestNG.
	 */
	public Object[][] GetTargetEnvironmentAsObjArray(String jobName, String projectId, String testobjectApiKey,
			String appPackage, String appActivity, String sauceApkName) throws Exception {

		//////////////////////////////////////////////////////////////////////////////////////////////////
		// Obtain a new list of target Environment based on jobName/jobId //
		//////////////////////////////////////////////////////////////////////////////////////////////////

		TestListener.jobName = jobName;

		// Same contract as the id overload: the result must be non-empty, and type 1 and 2 entries
		// are enriched in place.
		List<TargetEnvironment> targetEnvironmentList = new Job().GetClientList(jobName, projectId);

		if (targetEnvironmentList.isEmpty())
			throw new Exception("Error while getting target environments for a job.");

		// serialize list of target environments into array of object
		Object[][] targetEnvironmentObject = new Object[targetEnvironmentList.size()][1];

		for (int i = 0; i < targetEnvironmentList.size(); i++) {

			if (targetEnvironmentList.get(i).getType() == 1) {
				//////////////////////////////////////////////////////////////////////////////////////////////////
				// If the target environment is a DEVICE, we need to enrich the //
				// fields of the objects with information that were on testng.xml //
				//////////////////////////////////////////////////////////////////////////////////////////////////
				Device device = (Device) targetEnvironmentList.get(i);
				device.setTestobjectApiKey(testobjectApiKey);
				device.setAppActivity(appActivity);
				device.setAppPackage(appPackage);
				device.setSauceApkName(sauceApkName);
				targetEnvironmentObject[i][0] = device;
			} else if (targetEnvironmentList.get(i).getType() == 2) {

				//////////////////////////////////////////////////////////////////////////////////////////////////
				// If the target environment is an EMULATOR, we need to enrich the //
				// fields of the objects with information that were on testng.xml //
				//////////////////////////////////////////////////////////////////////////////////////////////////
				Emulator emulator = (Emulator) targetEnvironmentList.get(i);
				emulator.setAppActivity(appActivity);
				emulator.setAppPackage(appPackage);
				emulator.setSauceApkName(sauceApkName);
				targetEnvironmentObject[i][0] = emulator;
			} else {
				targetEnvironmentObject[i][0] = targetEnvironmentList.get(i);
			}
		}

		return targetEnvironmentObject;
	}

}

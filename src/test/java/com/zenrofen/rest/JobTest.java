/*
 * Checks that completing a registered run with 5 passed and 1 failed shows those counts in the
 * run's status read back from the status API.
 */
package com.zenrofen.rest;

import static org.testng.Assert.assertTrue;

import com.zenrofen.StandInPlatform;
import com.zenrofen.util.StepLibProperties;

import org.testng.annotations.Test;

public class JobTest extends StandInPlatform {

	@Test
	public void completePostsTheRunsCounts() throws Exception {
		Job job = new Job();
		String runId = (String) job.Register("101").get("run_id");
		job.Complete(runId, 5, 1);
		String status = Read(StepLibProperties.GetProperty("statusapiurl") + runId + "/status");
		// The match needs this exact key order with no spaces, and the full body is the failure
		// message.
		assertTrue(status.contains("\"passed\":5,\"failed\":1"), status);
	}
}

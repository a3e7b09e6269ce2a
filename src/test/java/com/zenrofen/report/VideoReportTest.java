/*
 * Registers run 101, opens and quits a video driver session on that job's first client, then
 * writes a video file under the local videos folder. It checks that VideoReport.CopyVideo
 * reproduces the file's content in the configured video folder.
 */
package com.zenrofen.report;

import static org.testng.Assert.assertEquals;

import com.zenrofen.StandInPlatform;
import com.zenrofen.core.StepLib;
import com.zenrofen.listener.TestListener;
import com.zenrofen.rest.Job;
import com.zenrofen.util.StepLibProperties;

import java.io.File;
import java.nio.file.Files;

import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.annotations.Test;

public class VideoReportTest extends StandInPlatform {

	@Test
	public void videosAreCopiedFromTheRunsNodes() throws Exception {
		TestListener.jobId = "101";
		TestListener.runId = (String) new Job().Register("101").get("run_id");
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("targetEnvironment", new Job().GetClientList("101").get(0));
		new StepLib().getDriver(capabilities, "video").quit();
		String buildId = "build-" + TestListener.runId;
		File video = new File("/tmp/videos/browserJob/" + buildId + "/video.mp4");
		// The build folder is nested and new for each run id, so mkdirs must run first or
		// writeString throws NoSuchFileException.
		video.getParentFile().mkdirs();
		Files.writeString(video.toPath(), "frames");

		VideoReport.CopyVideo(buildId, "browserJob");

		// The property is joined without a separator, so its value must end with a slash for this
		// path to resolve.
		File copy = new File(StepLibProperties.GetProperty("videofolderurl") + "browserJob/" + buildId + "/video.mp4");
		assertEquals(Files.readString(copy.toPath()), "frames");
	}
}

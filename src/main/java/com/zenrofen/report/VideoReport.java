/*
 * Copies recorded test videos from every server used in the current run into a local folder named
 * by job and build. It first creates that folder with a shell mkdir. It then asks
 * Server.GetServers for a JSON array of server entries, using the job and run ids held statically
 * on TestListener. For each entry it runs one rcp, and a parse or copy failure inside the loop is
 * printed and ends the remaining copies.
 */
package com.zenrofen.report;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrofen.core.ShellExecution;
import com.zenrofen.listener.TestListener;
import com.zenrofen.rest.Server;
import com.zenrofen.util.StepLibProperties;

import java.io.IOException;

public class VideoReport {


	public static void CopyVideo(String buildId, String jobName) throws IOException {
		String videofolderurl = StepLibProperties.GetProperty("videofolderurl");

		ShellExecution execution = new ShellExecution();
		String workingDir = execution.readBashScript("pwd");
		System.out.println("inside path " + workingDir);

		// videofolderurl is joined unquoted and directly before the quoted job name, so it must
		// end with a separator; with "/data/videos/", job smoke and build 42 this runs mkdir -p
		// /data/videos/'smoke'/'42'.
		String mkdirOutput = execution.readBashScript("mkdir -p " + videofolderurl + quote(jobName) + "/" + quote(buildId));
		System.out.println(mkdirOutput);

		Server server = new Server();
		String jsonOutput = server.GetServers(TestListener.jobId, TestListener.runId);
		try {
			JsonParser parser = new JsonParser();
			JsonElement elem = parser.parse(jsonOutput);
			JsonArray elemArr = elem.getAsJsonArray();

			// Each element must be an object with string fields servername and username; any other
			// shape throws inside the try and stops the loop.
			for (JsonElement jsonObj : elemArr) {
				JsonObject json = jsonObj.getAsJsonObject();

				String serverName = json.get("servername").getAsString();
				String username = json.get("username").getAsString();

				// rcp -r copies the remote build folder into the local job folder, so it lands as
				// the build directory that mkdir prepared.
				String command = "rcp -r "
						+ quote(username + "@" + serverName + ":/tmp/videos/" + jobName + "/" + buildId)
						+ " " + videofolderurl + quote(jobName) + "/";
				String copyOutput = execution.readBashScript(command);
				System.out.println(copyOutput);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String quote(String value) {
		// Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen), so O'Neil becomes 'O'\''Neil'; a null value throws.
		return "'" + value.replace("'", "'\\''") + "'";
	}

}

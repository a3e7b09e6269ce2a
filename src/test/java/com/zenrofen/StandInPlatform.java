package com.zenrofen;

import com.zenrofen.http.HttpService;
import com.zenrofen.util.StepLibProperties;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;

/**
 * The base of the tests that talk to the platform: before the suite it starts the stand-in
 * platform of stubs/ on the port that ./steplib.properties names, and ends it after the suite.
 * Its output, one line a request, goes to target/tepserver.log.
 */
public class StandInPlatform {

	public static final File LOG = new File("target/tepserver.log");
	private static Process server;

	@BeforeSuite(alwaysRun = true)
	public void StartPlatform() throws Exception {
		URL url = new URL(StepLibProperties.GetProperty("jobrestapiurl"));
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TepServer.java",
				"" + url.getPort()).redirectErrorStream(true).redirectOutput(LOG).start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket(url.getHost(), url.getPort())) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("the stand-in platform did not start, see " + LOG);
	}

	@AfterSuite(alwaysRun = true)
	public void StopPlatform() {
		server.destroy();
	}

	/**
	 * What the platform answers to a GET of 'url', or its response code when that is not 200.
	 */
	public static String Read(String url) throws IOException {
		HttpURLConnection conn = new HttpService().Connect(url, "GET");
		// A non-200 answer comes back as its code in text, for example "404", and its body is not
		// read.
		if (conn.getResponseCode() != 200) return "" + conn.getResponseCode();
		return new String(conn.getInputStream().readAllBytes());
	}
}

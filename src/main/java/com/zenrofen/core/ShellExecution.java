/*
 * Runs a command line through bash -c and gathers its standard output into one string, line by
 * line.
 */
package com.zenrofen.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs shell command lines with bash in the working directory.
 */
public class ShellExecution {

	/**
	 * Runs 'command', waits for it to end and returns what it printed on standard output. Its
	 * errors go to this process's error stream; a failure to run it is printed, and what was
	 * read until then is returned.
	 */
	public String readBashScript(String command) {
		StringBuffer sb = new StringBuffer();
		try {
			Process process = new ProcessBuilder("bash", "-c", command)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// Standard output is read to its end before waitFor, so a command that prints more
			// than the pipe holds cannot stall. Error output is inherited, so nothing needs to
			// read it.
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				// Every line, the last one included, gets a "\n". The exit status is never looked
				// at.
				sb.append(line).append("\n");
			}
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}

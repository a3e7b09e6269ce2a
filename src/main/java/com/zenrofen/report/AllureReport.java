/*
 * Turns the Allure results of a finished run into a report folder, then rewrites that folder's
 * widget files with this run's totals and environments. GenerateReport first removes repeated
 * environments from Allure.targetEnvironmentList, finds the results folder and runs the allure
 * command line into a folder under the videofolderurl property. UpdateTestDetail then rewrites the
 * widget JSON files and deletes the results folder. Last, CopyAllureFiles replaces style.css and
 * app.js with the copies under the allurefilespath property. Counts, times and package name are
 * copied from TestListener once, when the class is initialised, and fixed sleeps separate the
 * steps.
 */
package com.zenrofen.report;

import com.zenrofen.core.ShellExecution;
import com.zenrofen.listener.TestListener;
import com.zenrofen.testclient.TargetEnvironment;
import com.zenrofen.testclient.objects.Allure;
import com.zenrofen.testclient.objects.Browser;
import com.zenrofen.testclient.objects.Device;
import com.zenrofen.testclient.objects.Emulator;
import com.zenrofen.util.StepLibProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class AllureReport {
	
	/**
	 * Times are shown in 24-hour form, so 14:05 appears as 14:05.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These values are read from TestListener when the class is initialised, so the class must
	 * first be loaded after the run has ended and its totals are final; later changes in
	 * TestListener do not reach the report.
	 */
	public static int totalCount = TestListener.totalTests;
	public static String startTime = dateFormat.format(TestListener.startTime);
	public static String endTime = dateFormat.format(TestListener.endTime);
	public static String appPackageName = TestListener.packageName;
	public static int passedCount = TestListener.passedTests;
	public static int failedCount = TestListener.failedTests;
	
	/**
	 * The steps depend on their order: the results must exist at source before allure generate
	 * runs, and the widget files must exist before UpdateTestDetail reads summary.json and
	 * suites.json. UpdateTestDetail also deletes the results folder.
	 */
	public static void GenerateReport(String buildId, String runId, String jobName) throws InterruptedException, IOException {
		System.out.println("processing result");
		Thread.sleep(8000);
		Allure.targetEnvironmentList = EliminateDuplicates(Allure.targetEnvironmentList);
		System.out.println("No: of environments executed "+Allure.targetEnvironmentList.size());
		String workingDir = null;
		String source;
        ShellExecution shellExecution = new ShellExecution();
		
		// For build tool 3, the results are under the testngprojectpath property plus the project
		// id and job name. For any other tool, they are in the shell's current directory, taken
		// from pwd.
		if(TestListener.buildToolId != 3)
		{
			workingDir = shellExecution.readBashScript("pwd").trim();
		}
		else workingDir = StepLibProperties.GetProperty("testngprojectpath")+TestListener.projectId+"/"+TestListener.jobName;
		
		source = workingDir + "/allure-results";
		
		String reportFolder = StepLibProperties.GetProperty("videofolderurl");
        // Folder "R/", project "7", job "j" and build "b" give "R/7/j/b/allure". No separator is
        // added between the property and the project id, so the property must end with one.
        String target = reportFolder+TestListener.projectId +"/"+ jobName +"/"+ buildId +"/allure";
        // Every path goes through shellQuote, so spaces or quotes in a job name still reach the
        // shell as a single argument.
        shellExecution.readBashScript("sudo mkdir "+shellQuote(target));

        System.out.println("creating allure reports from "+source+" to "+target);
        // The -c option cleans the target folder before the report is written into it.
        String output = shellExecution.readBashScript("allure generate -c "+shellQuote(source)+" -o "+shellQuote(target));
        System.out.println(output);

        UpdateTestDetail(runId, jobName, target, source);
        CopyAllureFiles(target);
	}
	
	/**
	 * Any failure while writing the widgets is printed and skipped, and the results folder is
	 * deleted even then.
	 */
	private static void UpdateTestDetail(String runId, String jobName, String targetDir, String sourceDir) throws InterruptedException, IOException {
		
		 try {
		  System.out.println("\n");
		  System.out.println("creating the html files");
		  Thread.sleep(4000);
		  
		  String environmentName = null;
		  String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

		  System.out.println(timeStamp);
		  Set<String> environmentSet = new HashSet<String>();
		  StringBuffer environments = new StringBuffer();
				
		  // Each entry adds its display name to a set, so a name is listed only once.
		  // environmentName takes the label of the last entry's kind, so a mixed run is labelled
		  // by whichever kind comes last, and an empty list leaves it null.
		  for (TargetEnvironment targetEnvironment : Allure.targetEnvironmentList) {
			
		   if ((targetEnvironment.getType() != 1) && (targetEnvironment.getType() != 2)) {
			
			environmentSet.add(((Browser)targetEnvironment).getName());
			environmentName = "Execution Browsers";
		   } else if (targetEnvironment.getType() == 1) {
			environmentSet.add(((Device)targetEnvironment).getModelName());
			environmentName = "Execution Devices";
		   } else {
			environmentSet.add(((Emulator)targetEnvironment).getModelName());
			environmentName = "Execution Emulators";
		  }
		 }
		 int i = 0;
		
		 // Joins the names with commas and puts none after the last one, so {A, B} gives "A,B".
		 // The order follows the HashSet's iteration order, not the order in which names were
		 // added.
		 for (String environment : environmentSet) {
			environments.append(environment);
			if(i != environmentSet.size()-1) environments.append(",");
			i++;
		 }
		
		 System.out.println("\n");
		 System.out.println("Generating the json for execution details");
		 Thread.sleep(8000);
				
		 StringBuffer executionDetails = CreateJsonForTestInfo(environments, environmentName);
		
		 String executorsFile = targetDir + "/widgets/executors.json";
		
		 // Files.write creates the file or truncates it, so the widget that allure generated is
		 // replaced.
		 Files.write(new File(executorsFile).toPath(), executionDetails.toString().getBytes());
				
		 System.out.println("\n");
		 System.out.println("Generating the json for environment details");
		 Thread.sleep(8000);
				
		  StringBuffer testDetails = GenerateTestDetailsJson();
		  String environmentFile = targetDir + "/widgets/environment.json";
		
		  Files.write(new File(environmentFile).toPath(), testDetails.toString().getBytes());
		
		  System.out.println("\n");
		  System.out.println("Generating the json for summary details");
		  // summary.json and suites.json are read back from the generated widgets and patched in
		  // place, not built from scratch.
		  String testSummary = GenerateTestSummaryJson(targetDir, "summary.json");
		  Files.write(new File(targetDir + "/widgets/summary.json").toPath(),testSummary.toString().getBytes());
		  
		  System.out.println("\n");
		  System.out.println("Generating the json for suite details");
		  String testSuite = GenerateTestSummaryJson(targetDir, "suites.json");
		  Files.write(new File(targetDir + "/widgets/suites.json").toPath(),testSuite.toString().getBytes());
		  System.out.println("Rewritten jsons successfully ");

		 } catch (Exception e) {
		        e.printStackTrace();
		 }
		 // The results that the report was generated from, also for build tool 3.
		 FileUtils.deleteDirectory(new File(sourceDir));
		 System.out.println("deleting DONE ****");
		 Thread.sleep(5000);
	}
	
	/**
	 * Removes the generated style.css and app.js and copies in the versions from allurefilespath.
	 * The rm runs through sudo, while the cp commands do not.
	 */
	private static void CopyAllureFiles(String targetDir) throws InterruptedException {
		String allureFilesPath = StepLibProperties.GetProperty("allurefilespath");
		ShellExecution shellExecution = new ShellExecution();
		
        String removeOutput = shellExecution.readBashScript("sudo rm "+shellQuote(targetDir+"/style.css")+" "+shellQuote(targetDir+"/app.js"));
        System.out.println(removeOutput);

        String copyOutput = shellExecution.readBashScript("cp "+shellQuote(allureFilesPath+"/style.css")+" "+shellQuote(targetDir));
        System.out.println(copyOutput);

        System.out.println("editing the css for logo modification \n");
        Thread.sleep(2000);
        shellExecution.readBashScript("cp "+shellQuote(allureFilesPath+"/app.js")+" "+shellQuote(targetDir));

        Thread.sleep(4000);
        System.out.println("Copying the ready files to the location /var/www/html");

        System.out.println("Done");
        System.out.println("Please view the result .. All set !");
		 
	}

	/**
	 * Builds the executors widget by hand as a JSON array of seven objects, each pairing a label
	 * in "name" with a value in "buildName", for example {"name" :"Passed :", "buildName" :"5" }.
	 * The first six hold project, start, end, total, passed and failed; the last pairs the
	 * environment label with the list passed in as browserName.
	 */
	private static StringBuffer CreateJsonForTestInfo(StringBuffer browserName, String environmentName) {
		
		 StringBuffer executionDetails = new StringBuffer();
		 executionDetails.append("[{");
		 executionDetails.append("\n");
		 executionDetails.append("\"name\"");
		 executionDetails.append(" :\"Project Name :\"");
		 executionDetails.append(",\n");
		 executionDetails.append("\"buildName\"");
		 executionDetails.append(" :\"" + appPackageName + "\"");
		 executionDetails.append(" }");
		
		 executionDetails.append(",{");
		 executionDetails.append("\n");
		 executionDetails.append("\"name\"");
		 executionDetails.append(" :\"Start Date and Time :\"");
		 executionDetails.append(",\n");
		 executionDetails.append("\"buildName\"");
		 executionDetails.append(" :\"" + startTime + "\"");
		 executionDetails.append(" }");
		
		 executionDetails.append(",{");
		 executionDetails.append("\n");
		 executionDetails.append("\"name\"");
		 executionDetails.append(" :\"End Date and Time :\"");
		 executionDetails.append(",\n");
		 executionDetails.append("\"buildName\"");
		 executionDetails.append(" :\"" + endTime + "\"");
		 executionDetails.append(" }");
		
		 executionDetails.append(",{");
		 executionDetails.append("\n");
		 executionDetails.append("\"name\"");
		 executionDetails.append(" :\"Total Number of Test Cases :\"");
		 executionDetails.append(",\n");
		 executionDetails.append("\"buildName\"");
		 executionDetails.append(" :\"" + totalCount + "\"");
		 executionDetails.append(" }");
		
		 executionDetails.append(",{");
		 executionDetails.append("\n");
		 executionDetails.append("\"name\"");
		 executionDetails.append(" :\"Passed :\"");
		 executionDetails.append(",\n");
		 executionDetails.append("\"buildName\"");
		 executionDetails.append(" :\"" + passedCount + "\"");
		 executionDetails.append(" }");
		
			
		 executionDetails.append(",{");
		 executionDetails.append("\n");
		 executionDetails.append("\"name\"");
		 executionDetails.append(" :\"Failed :\"");
		 executionDetails.append(",\n");
		 executionDetails.append("\"buildName\"");
		 executionDetails.append(" :\"" + failedCount + "\"");
		 executionDetails.append(" }");
		
		 executionDetails.append(",{");
		 executionDetails.append("\n");
		 executionDetails.append("\"name\"");
		 executionDetails.append(" :\"" + environmentName + " : \"");
		 executionDetails.append(",\n");
		 executionDetails.append("\"buildName\"");
		 executionDetails.append(" :\"" + browserName + "\"");
		
		 executionDetails.append("\n");
		 executionDetails.append("}]");
		
		return executionDetails;
		
	}
	
	/**
	 * Writes one object per environment, in list order. Each object has a single "values" string
	 * of comma-joined fields and a "name" numbered by position from 1, such as "Browser 2 :". An
	 * empty list gives "[]".
	 */
	private static StringBuffer GenerateTestDetailsJson() {
		
		 StringBuffer testDetails = new StringBuffer();
		
		 int i = 0;
		
		 testDetails.append("[");
				
		 for (TargetEnvironment targetEnvironment : Allure.targetEnvironmentList) {
			
			StringBuffer envDetails = new StringBuffer();
					
			if (targetEnvironment.getType() == 1) {
				Device device = (Device)targetEnvironment;
						
				envDetails.append("Device Name : " + device.getModelName()+",");
				envDetails.append("Operating System : " + device.getOs()+",");
				envDetails.append("OS Version : " + device.getOsVersion()+",");
				envDetails.append("RAM : " + device.getRam()+",");
				envDetails.append("API Level : " + device.getApiLevel()+",");
				envDetails.append("Internal Storage : " + device.getInternalStorage()+",");
				envDetails.append("CPU : " + device.getCpu()+",");
				envDetails.append("Screen Size : " + device.getScreenSize());
						
			} else if (targetEnvironment.getType() == 2){
				Emulator emulator = (Emulator)targetEnvironment;
						
				envDetails.append("Emulator Name : " + emulator.getModelName()+",");
				envDetails.append("Operating System : " + emulator.getOs()+",");
				envDetails.append("OS Version : " + emulator.getOsVersion()+",");
				envDetails.append("RAM : " + emulator.getRam()+",");
				envDetails.append("API Level : " + emulator.getApiLevel()+",");
				envDetails.append("Internal Storage : " + emulator.getInternalStorage()+",");
				envDetails.append("Screen Size : " + emulator.getScreenSize());
			} else {
						
			Browser browser = (Browser)targetEnvironment;
			envDetails.append("Browser Name : " + browser.getName()+",");
					
			// A browser without a platform or version is shown with "Default".
			if(browser.getOs()!=null) envDetails.append("Platform : " + browser.getOs()+",");
			else envDetails.append("Platform : Default,");
					
			if(browser.getVersion()!=null) envDetails.append("Version : " + browser.getVersion());
			else envDetails.append("Version : Default");
				}
			
			testDetails.append("{");
			testDetails.append("\n");
			testDetails.append("\"values\"");
			testDetails.append(" :[\"" + envDetails + "\"]"+",");
			testDetails.append("\n");
			testDetails.append("\"name\"");

			if (targetEnvironment.getType() == 1)
			testDetails.append(" :\"Device "+(i+1)+" :\"");
			else if (targetEnvironment.getType() == 2)testDetails.append(" :\"Emulator "+(i+1)+" :\"");
			else testDetails.append(" :\"Browser "+(i+1)+" :\"");
			// Only the last object is left without a trailing comma, which keeps the array valid.
			if (i == Allure.targetEnvironmentList.size() - 1) {
				testDetails.append("}");
				}
			else testDetails.append("},");
			i++;
		}
			testDetails.append("]");
			return testDetails;
	}
	
	// Replaces counts equal to half of each total in the widget file with the full totals
	private static String GenerateTestSummaryJson(String targetDir, String fileName) throws IOException {
		// The file is read whole, with lines joined by "\n". A missing file throws IOException,
		// which UpdateTestDetail catches and prints.
		String summary = readFile(targetDir+"/widgets/"+fileName);
		// Halves use integer division, and only whole numbers match. With passedCount 7,
		// "\"passed\" : 3" becomes 7, and "\"passed\" : 31" stays.
		summary = summary.replaceAll("\"passed\" : " + passedCount/2 + "(?!\\d)", "\"passed\" : " + passedCount);
		// The same rule holds for totals and failures: totalCount 10 turns "total" : 5 into 10.
		// With failedCount 1 the half is 0, so any "failed" : 0 becomes 1.
		summary = summary.replaceAll("\"total\" : " + totalCount/2 + "(?!\\d)", "\"total\" : " + totalCount);
		summary = summary.replaceAll("\"failed\" : " + failedCount/2 + "(?!\\d)", "\"failed\" : " + failedCount);
		return summary;
	}
	
	/**
	 * Wraps the value in single quotes and turns each inner quote into '\'' so that the shell
	 * reads one literal word; a'b becomes 'a'\''b', and null becomes 'null'.
	 */
	private static String shellQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	/**
	 * The reader is closed in finally even when reading fails. Each line, the last one included,
	 * is followed by "\n".
	 */
	private static String readFile(String fileName) throws IOException {
	    BufferedReader br = new BufferedReader(new FileReader(fileName));
	    try {
	        StringBuilder sb = new StringBuilder();
	        String line = br.readLine();

	        while (line != null) {
	            sb.append(line);
	            sb.append("\n");
	            line = br.readLine();
	        }
	        return sb.toString();
	    } finally {
	        br.close();
	    }
	}
	
	/**
	 * Keeps the first entry with each id. Ids are matched whole against the comma-joined
	 * earlier ids, so "1" after "11" is kept.
	 */
	private static List<TargetEnvironment> EliminateDuplicates(List<TargetEnvironment> targetEnvironments) {
		List<TargetEnvironment> distinctTargetEnvironments = new ArrayList<>();
		StringBuffer environmentIds = new StringBuffer();
		int i=0;
		for (TargetEnvironment targetEnvironment : targetEnvironments) {
			// The first entry is always kept, and its id starts the joined list.
			if(i==0) {
				distinctTargetEnvironments.add(targetEnvironment);
			}
			else {
				if (!("," + environmentIds).contains("," + targetEnvironment.getId() + ",")) {
					distinctTargetEnvironments.add(targetEnvironment);
				}	
			}
			// A null id is appended as "null,", so any later entry with a null id is dropped as a
			// repeat.
			environmentIds.append(targetEnvironment.getId()+",");
			i++;
		}
		return distinctTargetEnvironments;

	}

}

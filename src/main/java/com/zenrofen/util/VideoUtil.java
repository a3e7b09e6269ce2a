package com.zenrofen.util;

import com.zenrofen.listener.TestListener;

public class VideoUtil {
    
    // create a normalized filename based on a TEP run-test
    public static String CreateFileName(String targetEnvName, String testName) {
        // build filename for step-through video
        testName = testName.replaceAll("_", "");
        // Only testName loses underscores; both names are then cut to 15 characters, e.g.
        // "my_long_test_name" becomes "mylongtestname".
        testName = testName.substring(0, Math.min(testName.length(), 15));
        targetEnvName = targetEnvName.substring(0, Math.min(targetEnvName.length(), 15));
        // Result has the form runId_testName_targetEnvName.
        String fileName = TestListener.runId + "_" + testName + "_" +targetEnvName ;
        return fileName;
    }
}

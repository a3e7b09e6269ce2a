/*
 * Holds one static, mutable list of target environments shared across the run, starting empty.
 */
package com.zenrofen.testclient.objects;

import com.zenrofen.testclient.TargetEnvironment;

import java.util.ArrayList;
import java.util.List;

public class Allure {
    public static List<TargetEnvironment> targetEnvironmentList = new ArrayList<TargetEnvironment>();
}

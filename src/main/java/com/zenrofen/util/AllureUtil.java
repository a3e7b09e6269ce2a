/*
 * Offers a static target-environment list, null until some code assigns it.
 */
package com.zenrofen.util;

import com.zenrofen.testclient.TargetEnvironment;

import java.util.List;

public class AllureUtil {
	public static List<TargetEnvironment> targetEnvironmentList;
}

/*
 * Stand-in for the spooler's utility class (outside code that no registry serves): only the member
 * that the project calls.
 */
package com.lh.spooler.util;

import com.lh.spooler.SpoolJob;

public class SpoolerUtil {

	public static String getJobStateName(int aState) {
		return SpoolJob.getStateName(aState);
	}
}

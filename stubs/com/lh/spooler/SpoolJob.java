/*
 * Stand-in for the spooler's job states (outside code that no registry serves): the state numbers
 * a spooler job passes through and their names.
 */
package com.lh.spooler;

public class SpoolJob {
	public static final int STATE_WAITING = 0;
	public static final int STATE_PROCESSING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_ERROR = 3;

	private static final String[] NAMES = { "WAITING", "PROCESSING", "FINISHED", "ERROR" };

	public static String getStateName(int aState) {
		return aState >= 0 && aState < NAMES.length ? NAMES[aState] : "UNKNOWN(" + aState + ")";
	}
}

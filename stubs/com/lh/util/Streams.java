/*
 * Stand-in for the stream helper of an outside library that no registry serves: only the member
 * that the project calls.
 */
package com.lh.util;

import java.io.Closeable;

public class Streams {

	/** Closes the stream, if there is one, and swallows any failure. */
	public static void closeSilently(Closeable aStream) {
		if (aStream == null)
			return;
		try {
			aStream.close();
		} catch (Throwable ignore) {
		}
	}
}

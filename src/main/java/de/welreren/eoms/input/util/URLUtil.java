package de.welreren.eoms.input.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class URLUtil {

	/**
	 * Defaultcount für readBytesFromURL
	 */
	private static final long DEFAULT_MAX_SIZE = 65536;

	/**
	 * Sammelt von der URL die Daten (maximal 65536 bytes)
	 * 
	 * @param aURL
	 *            die URL (nicht null)
	 * @throws Exception
	 */
	public static byte[] readBytesFromURL(URL aURL) throws Exception {
		// Limits the result to DEFAULT_MAX_SIZE, 65536 bytes.
		return readBytesFromURL(aURL, DEFAULT_MAX_SIZE);
	}

	/**
	 * Sammelt von der URL die Daten (maximal x bytes)
	 * 
	 * @param aURL
	 *            die URL (nicht null)
	 * @param aMaxSize
	 *            die maximale anzahl an erwünschten bytes (wenn <0 dann deaktiviert)
	 * @throws Exception
	 */
	public static byte[] readBytesFromURL(URL aURL, long aMaxSize) throws Exception {
		if (aURL == null) {
			throw new RuntimeException("no Url");
		}

		ByteArrayOutputStream byteArrayOutStream = null; // the collecting stream
		InputStream inputStream = null; // the reading stream
		try {
			byteArrayOutStream = new ByteArrayOutputStream();
			try {
				// ############################
				// open connection
				// ############################

				URLConnection connection = aURL.openConnection();
				connection.connect();
				inputStream = connection.getInputStream();
				if (inputStream == null) {
					throw new Exception("connection couldn't be established");
				}
			} catch (Exception e) {
				// Every failure while connecting ends here. The original exception is not
				// attached.
				throw new Exception("connection couldn't be established");
			}
			// ############################
			// read all (allowed) bytes
			// ############################

			int b;
			long counter = 0; // bytes count
			// The byte is read before the limit is checked, and counter only grows when aMaxSize
			// >= 0. With aMaxSize=3, three bytes are written and a fourth is read and dropped.
			// aMaxSize=0 gives an empty array, and a negative value reads to the end.
			while ((b = inputStream.read()) != -1 && !(aMaxSize >= 0 && counter++ >= aMaxSize)) {
				byteArrayOutStream.write(b);
			}
			return byteArrayOutStream.toByteArray();
		} finally {
			// close input-stream
			try {
				// inputStream is still null if connecting failed. The resulting exception is
				// swallowed here.
				inputStream.close();
			} catch (Throwable e) {
			}
			try {
				byteArrayOutStream.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * get the url without the properties part string
	 * 
	 * @param aURL
	 *            the url to parse
	 * @return URL the URL string (withOUT properties part)
	 * @throws RuntimeException
	 */
	public static URL getURLWithoutProperties(URL aURL) throws Exception {
		if (aURL == null) {
			throw new IllegalArgumentException("no argument");
		}

		String urlString = aURL.toString();
		int posColon;
		// The scheme before the first ':' must not be empty.
		if ((posColon = urlString.indexOf(":")) < 1) { // position of first colon
			throw new IllegalArgumentException("no ':' in argument, or illegal empty type[" + urlString + "]");
		}

		int posQuest;
		// The '?' is searched only after the colon. "file:/a/b?x=1" gives "file:/a/b". Without
		// '?', the same URL object is returned. A '?' right after the colon or at the very end is
		// rejected.
		if ((posQuest = urlString.indexOf("?", posColon + 1)) < 0) { // position of first question mark
			// ############################
			// if no question mark
			// ############################
			if (urlString.length() <= posColon + 1) { // no more chars
				throw new IllegalArgumentException("illegal empty address[" + urlString + "]");
			} // else ok
			return aURL;
		} else if (posQuest <= posColon + 1) { // no more chars
			throw new IllegalArgumentException("illegal empty address[" + urlString + "]");
		} // else ok

		// ############################
		// parse properties if present
		// ############################
		if (urlString.length() <= posQuest + 1) { // no more chars
			throw new IllegalArgumentException("illegal '?' when empty properties [" + urlString + "]");
		} // else question mark with at least one char properties
		return new URL(urlString.substring(0, posQuest));
	}

	/**
	 * returns a properties object from url properties part
	 * 
	 * the keys are added in upper-case to the properties object
	 * 
	 * keys are no unique (last value wins)
	 * 
	 * @param aString
	 * @return Properties with the properties part data
	 * @throws RuntimeException
	 */
	public static Properties getUpperCaseProperties(String aString) {
		if (aString == null) {
			throw new IllegalArgumentException("no argument");
		}

		int posColon;
		if ((posColon = aString.indexOf(":")) < 1) { // position of first colon
			throw new IllegalArgumentException("no ':' in argument, or illegal empty type[" + aString + "]");
		}

		Properties properties = new Properties();

		int posQuest;
		// Same checks as getURLWithoutProperties. Without '?', an empty Properties is returned.
		// "spooler:s1?name=a&home=b" gives NAME=a and HOME=b.
		if ((posQuest = aString.indexOf("?", posColon + 1)) < 0) { // position of first question mark
			// ############################
			// if no question mark
			// ############################
			if (aString.length() <= posColon + 1) { // no more chars
				throw new IllegalArgumentException("illegal empty address[" + aString + "]");
			} else { // no properties
				return properties;
			}
		} else {
			if (posQuest <= posColon + 1) { // no more chars
				throw new IllegalArgumentException("illegal empty address[" + aString + "]");
			} // else ok

			// ############################
			// parse properties if present
			// ############################
			if (aString.length() <= posQuest + 1) { // no more chars
				throw new IllegalArgumentException("illegal '?' when empty properties [" + aString + "]");
			} // else question mark with at least one char properties

			String propertiesString = aString.substring(posQuest + 1, aString.length());
			try {
				properties = parseUpperCaseProperties(propertiesString);
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("illegal properties in argument [" + aString + "]", e);
			}
		}
		return properties;
	}

	/**
	 * parse just the property part of url
	 * 
	 * the keys are added in upper-case to the properties object
	 * 
	 * keys are no unique (last value wins)
	 * 
	 * @param aPropertiesString
	 *            the string to parse (not null)
	 * @return Propeties the added properties
	 */
	private static Properties parseUpperCaseProperties(String aPropertiesString) {
		Properties properties = new Properties();

		// Both checks use the first '&' only, so "a=1&b=2&" passes; split then drops the trailing
		// empty entry. "&&" inside yields an empty entry, which fails the '=' check.
		if (aPropertiesString.indexOf("&") == 0 || aPropertiesString.indexOf("&") == aPropertiesString.length() - 1) { // leading '&' or trailing '&'
			throw new IllegalArgumentException("illegal leading or trailing '&' in property part[" + aPropertiesString + "]");
		}

		// get properties (format key=value)
		String[] propertyStrings = aPropertiesString.split("&");

		// parse each single property
		for (String propString : propertyStrings) {
			int posEqual;
			if ((posEqual = propString.indexOf("=")) < 0) {
				throw new IllegalArgumentException("missing '=' in property part[" + aPropertiesString + "] at property[" + propString + "]");
			}

			if (posEqual == 0) {
				throw new IllegalArgumentException("illegal empty key in property part[" + aPropertiesString + "] at property[" + propString + "]");
			}
			String key = propString.substring(0, posEqual);
			// Only the first '=' splits, so "k=a=b" gives the value "a=b". Nothing is URL-decoded.
			String value = posEqual + 1 == propString.length() ? "" : propString.substring(posEqual + 1, propString.length());

				// Keys are upper-cased with the default locale, and a repeated key keeps its last
				// value. Values keep their case.
				properties.put(key.toUpperCase(), value);
		}

		return properties;
	}
}

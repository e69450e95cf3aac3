/*
 * Parses and prints target descriptors of the form TYPE:ADDRESS, with an optional
 * ?KEY=VALUE&KEY=VALUE part, and keeps the pieces in three public final fields. valueOf(String)
 * splits the text at the first ':' and at the first '?' after it, then hands the tail to
 * parseProperties. The three-argument valueOf wraps the given parts directly, and toString joins
 * them back into the same syntax. Neither direction escapes anything.
 */
package de.welreren.eoms.input;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Target descriptor as an uri. <br>
 * <br>
 * syntax <br>
 * TYPE:ADDRESS<br>
 * TYPE:ADDRESS?KEY1=VALUE1(&KEY2=VALUE2[&...])?<br>
 * no leading or tailing '&' in ATTRIBUTESs<br>
 * no escaping in all parts <br>
 * <br>
 * <b>BEWARE:</b> No escape is performed. When using e.g. space in the address
 * part, don't forget to write your own escaping.
 * 
 */
public class TargetDescriptorURI implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String type;

	public final String address;

	/**
	 * Never null. A null argument is replaced by an empty instance, but a non-null one is stored
	 * as given, so later changes by the caller show through.
	 */
	public final Properties properties;

	private TargetDescriptorURI(String aType, String aAddress,
			Properties aProperties) {
		if (aType == null)
			throw new IllegalArgumentException("type can not be null");
		if (aAddress == null)
			throw new IllegalArgumentException("address can not be null");
		this.type = aType;
		this.address = aAddress;
		this.properties = aProperties == null ? new Properties() : aProperties;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer(type + ":" + address);
		// No '?' is written when there are no properties, so the output stays valid for valueOf,
		// which rejects a bare trailing '?'.
		if (!this.properties.isEmpty()) {
			strBuf.append("?");
			// Pairs come out in the hash order of Properties, not in insertion order.
			for (Iterator<Map.Entry<Object, Object>> it = this.properties
					.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Object, Object> next = it.next();
				strBuf.append(next.getKey()
						+ "="
						+ (next.getValue() == null ? "" : next.getValue()
								.toString()));
				if (it.hasNext())
					strBuf.append("&");
			}
		}
		return strBuf.toString();
	}

	/**
	 * create target descriptor from string
	 * 
	 * @param aString
	 *            e.g. TYPE:ADDRESS
	 * @return descriptor
	 */
	public static TargetDescriptorURI valueOf(String aString) {
		if (aString == null)
			throw new IllegalArgumentException("no argument");

		int posColon;
		// A result below 1 covers both a missing ':' and a ':' at index 0, which means an empty
		// type. Later colons stay in the address.
		if ((posColon = aString.indexOf(":")) < 1)
			throw new IllegalArgumentException(
					"no ':' in argument, or illegal empty type[" + aString
							+ "]");

		String type = aString.substring(0, posColon);
		String address;
		Properties properties = new Properties();

		int posQuest;
		// The '?' is only searched after the colon. For example, in "ftp:host/dir?user=a&mode=" it
		// is found at 12, giving address "host/dir" and the properties user=a and mode="".
		if ((posQuest = aString.indexOf("?", posColon + 1)) < 0) {
			if (aString.length() <= posColon + 1)
				throw new IllegalArgumentException("illegal empty address["
						+ aString + "]");
			address = aString.substring(posColon + 1, aString.length());
		} else {
			if (posQuest <= posColon + 1)
				throw new IllegalArgumentException("illegal empty address["
						+ aString + "]");
			address = aString.substring(posColon + 1, posQuest);

			// A '?' with nothing after it is rejected, so parseProperties never receives an empty
			// string.
			if (aString.length() <= posQuest + 1)
				throw new IllegalArgumentException(
						"illegal '?' when empty properties [" + aString + "]");
			String propertiesString = aString.substring(posQuest + 1,
					aString.length());
			try {
				properties = parseProperties(propertiesString);
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException(
						"illegal properties in argument [" + aString + "]", e);
			}
		}
		return new TargetDescriptorURI(type, address, properties);
	}

	public static TargetDescriptorURI valueOf(String aType, String aAddress,
			Properties aProperties) {
		return new TargetDescriptorURI(aType, aAddress, aProperties);
	}

	/**
	 * parse properties in the form KEY=VALUE[&KEY=VALUE]
	 */
	private static Properties parseProperties(String aPropertiesString) {
		Properties properties = new Properties();
		// This check is needed because split drops trailing empty strings, which would otherwise
		// hide a trailing '&'. An inner "&&" still yields an empty piece, which then fails the '='
		// check.
		if (aPropertiesString.indexOf("&") == 0
				|| aPropertiesString.lastIndexOf("&") == aPropertiesString.length() - 1)
			throw new IllegalArgumentException(
					"illegal leading or trailing '&' in property part["
							+ aPropertiesString + "]");
		String[] propertyStrings = aPropertiesString.split("&");
		for (String propString : propertyStrings) {
			int posEqual;
			if ((posEqual = propString.indexOf("=")) < 0)
				throw new IllegalArgumentException("missing '=' in property"
						+ " part[" + aPropertiesString + "] at property["
						+ propString + "]");
			if (posEqual == 0)
				throw new IllegalArgumentException(
						"illegal empty key in property part["
								+ aPropertiesString + "] at property["
								+ propString + "]");
			// Only the first '=' splits, so "k=a=b" gives key k and value "a=b". A key given twice
			// keeps its last value.
			String key = propString.substring(0, posEqual);
			String value;
			if (posEqual + 1 == propString.length())
				value = "";
			else
				value = propString.substring(posEqual + 1, propString.length());
			properties.put(key, value);
		}
		return properties;
	}
}

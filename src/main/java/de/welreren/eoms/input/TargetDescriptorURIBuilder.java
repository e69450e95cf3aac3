package de.welreren.eoms.input;

import java.io.Serializable;
import java.util.Properties;

/**
 * Target descriptor builder.
 * 
 */
public class TargetDescriptorURIBuilder implements Serializable {

	public static final long serialVersionUID = 1L;

	private final String type;

	private final String address;

	private final Properties properties;

	/**
	 * Create a builder for an target descriptor
	 * 
	 * @param aType
	 *            of target
	 */
	public TargetDescriptorURIBuilder(String aType, String aAddress) {
		super();
		properties = new Properties();
		if (aType == null)
			throw new IllegalArgumentException("type can not be null");
		if (aAddress == null)
			throw new IllegalArgumentException("address can not be null");
		this.type = aType;
		this.address = aAddress;
	}

	/**
	 * add a target attribute
	 * 
	 * @param aKey
	 *            key
	 * @param aValue
	 *            value
	 * @return builder
	 * @throws Exception
	 *             on illegal attributes
	 */
	public TargetDescriptorURIBuilder add(String aKey, String aValue)
			throws Exception {
		// Properties rejects a null key or value with NullPointerException; the same key replaces
		// the earlier value.
		this.properties.put(aKey, aValue);
		return this;
	}

	/**
	 * create a target descriptor
	 * 
	 * @return descriptor
	 */
	public TargetDescriptorURI toURI() {
		// The builder's own Properties instance is handed over uncopied, so later add calls also
		// change descriptors already built.
		return TargetDescriptorURI.valueOf(this.type, this.address,
				this.properties);
	}

}

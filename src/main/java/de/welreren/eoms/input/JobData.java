package de.welreren.eoms.input;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * EOMS JobData
 * 
 */
public class JobData implements Serializable
{
	public static final long serialVersionUID = 1L;

	/**
	 * Message Key
	 */
	public static final String MESSAGE_KEY = "message";

	/**
	 * The security key
	 */
	private String securityKey;

	/**
	 * the JobURI
	 */
	private URI uri;

	/**
	 * the file target, must be a file, can be used for remote targets
	 */
	private String target;

	/**
	 * the status
	 */
	private JobDataStatus status;

	/**
	 * the JobData name
	 */
	private String name;

	/**
	 * The JobData properties
	 */
	private Map<String, String> properties;

	/**
	 * Object factory method
	 * 
	 * <p>
	 * Setup a new JobData instance
	 * </p>
	 * 
	 * @param aName
	 *          jobdata name
	 * @param aURI
	 *          jobdata URI
	 * @param aTarget
	 *          jobdata target, may be <i>null</i>
	 * @param aStatus
	 *          inital status of the jobdata
	 * @return a setup jobdata instance
	 */
	public static JobData createNew( String aName, URI aURI, String aTarget, JobDataStatus aStatus )
	{
		// setup new instance
		JobData jobData = new JobData();
		// The security key and properties are left unset. Properties are created empty when first
		// read.
		jobData.setName( aName );
		jobData.setUri( aURI );
		jobData.setTarget( aTarget );
		jobData.setStatus( aStatus );
		return jobData;
	}

	/**
	 * Object factory method
	 * 
	 * <p>
	 * Setup a new JobData instance
	 * </p>
	 * 
	 * @param aName
	 *          jobdata name
	 * @param aURI
	 *          jobdata URI
	 * @param aStatus
	 *          inital status of the jobdata
	 * @return a setup jobdata instance
	 */
	public static JobData createNew( String aName, URI aURI, JobDataStatus aStatus )
	{
		// Passes a null target, so getTarget returns null until setTarget is called.
		return createNew( aName, aURI, null, aStatus );
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Target, security key and properties are not part of this text.
		return "name[" + name + "] uri[" + uri + "] status[" + status + "]";
	}

	/**
	 * get the JobData name
	 * 
	 * <p>
	 * may be <i>null</i> if the JobData instance was created without name setup.
	 * </p>
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * set the JobData name
	 * 
	 * @param aName
	 *          the name to set
	 */
	public void setName( String aName )
	{
		name = aName;
	}

	/**
	 * get the JobData URI
	 * 
	 * @return the uri
	 */
	public URI getUri()
	{
		return uri;
	}

	/**
	 * set the JobData URI
	 * 
	 * @param aUri
	 *          the uri to set
	 */
	public void setUri( URI aUri )
	{
		uri = aUri;
	}

	/**
	 * get the JobDataStatus
	 * 
	 * @return the status
	 */
	public JobDataStatus getStatus()
	{
		return status;
	}

	/**
	 * set the JobDataStatus
	 * 
	 * @param aStatus
	 *          the status to set
	 */
	public void setStatus( JobDataStatus aStatus )
	{
		status = aStatus;
	}

	/**
	 * get the JobData security key
	 * 
	 * @return the securityKey
	 */
	public String getSecurityKey()
	{
		return securityKey;
	}

	/**
	 * set the JobData security key
	 * 
	 * @param aSecurityKey
	 *          the securityKey to set
	 */
	public void setSecurityKey( String aSecurityKey )
	{
		securityKey = aSecurityKey;
	}

	/**
	 * get the JobData target
	 * 
	 * @return the target, may be <i>null</i>
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 * set the JobData target
	 * 
	 * @param aTarget
	 *          the target to set, may be <i>null</i>
	 */
	public void setTarget( String aTarget )
	{
		target = aTarget;
	}

	/**
	 * Get the JobData properties
	 * 
	 * @return the properties, never null
	 */
	public Map<String, String> getProperties()
	{
		// The map is created lazily and returned live, so changes to it are kept in this JobData.
		// After setProperties(null), the next call starts a fresh empty map.
		if ( properties == null )
			properties = new HashMap<String, String>();
		return properties;
	}

	/**
	 * Set the JobData properties
	 * 
	 * @param aProperties
	 *          the properties to set
	 */
	public void setProperties( Map<String, String> aProperties )
	{
		// The given map is held as is, and later reads and writes go through it.
		properties = aProperties;
	}

	/**
	 * Add a property <i>fluid</i> style (builder)
	 * 
	 * @param aKey
	 *          the property key
	 * @param aValue
	 *          the property value
	 * @return the JobData instance
	 */
	public JobData addProperty( String aKey, String aValue )
	{
		// HashMap put replaces any earlier value for the same key. Returning this lets calls be
		// chained.
		getProperties().put( aKey, aValue );
		return this;
	}
}

/*
 * An in-memory HashService that keys each entity by the hex MD5 of its value's toString text, held
 * in a HashMap. start must run before add, getByID or remove, because it creates the map and stop
 * sets it back to null. The three data methods are synchronized on the instance.
 */
package de.welreren.eoms.input.service;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HashServiceImpl<T> implements HashService<T> {

	private static Log log = LogFactory.getLog("eoms.input.service.hash-service");

	/** the store of all hash entities */
	Map<String, HashEntity<T>> map;

	public void start() throws Exception {
		this.map = new HashMap<String, HashEntity<T>>();
		log.info("started");
	}
	
	public void stop() throws Exception {
		this.map = null;
		log.info("stopped");
	}
	
	/**
	 * Formats each byte as exactly two lowercase hex digits. Adding 0x100 forces a three-digit
	 * string, and substring(1, 3) drops the leading 1, so byte 0x0A becomes "10a" and then "0a".
	 */
	private String hex(byte[] aArray) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < aArray.length; ++i) {
			sb.append(	Integer.toHexString(	(aArray[i] & 0xFF) | 0x100	)	.toLowerCase()	.substring(1, 3)	);
		}
		return sb.toString();
	}

	/* lets to a md5-hash */
	private String hashString(String aString) throws Exception {
		// A null input is hashed as the empty string, and the text is encoded as UTF-8 bytes
		// first.
		String str = aString == null ? "" : aString;
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(str.getBytes("UTF-8"));
		return hex(md.digest());
	}	
	
	public synchronized HashEntity<T> add(T aValue, String aOwner) throws Exception {
		HashEntity<T> entity = new HashEntity<T>();
		// aValue must be non-null. Equal toString texts give the same ID, so a second add with
		// equal text replaces the earlier entity and its owner.
		entity.setID(this.hashString(aValue.toString()));
		entity.setValue(aValue);
		entity.setOwner(aOwner);
		this.map.put(entity.getID(), entity);
		return entity;
	}
	
	public synchronized HashEntity<T> getByID(String aID) {
		return this.map.get(aID);
	}
	
	public synchronized void remove(String aID) {
		this.map.remove(aID);
	}
	
}

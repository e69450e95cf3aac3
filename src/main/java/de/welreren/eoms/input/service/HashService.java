/*
 * Contract for storing values under generated IDs, then looking them up or removing them.
 */
package de.welreren.eoms.input.service;

public interface HashService<T> {

	/**
	 * @return entity
	 */
	public HashEntity<T> add(T aValue, String aOwner) throws Exception;
	
	public HashEntity<T> getByID(String aID);
	
	public void remove(String aID);
}

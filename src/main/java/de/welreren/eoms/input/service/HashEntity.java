/*
 * An Entity that holds an arbitrary value and the name of its owner; HashServiceImpl sets the
 * inherited ID.
 */
package de.welreren.eoms.input.service;

import de.welreren.eoms.input.Entity;

public class HashEntity<T> extends Entity {

	private static final long serialVersionUID = 1L;
	
	private T value;
	private String owner;
	
	public T getValue() {
		return value;
	}
	
	public void setValue(T aValue) {
		this.value = aValue;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public void setOwner(String aOwner) {
		this.owner = aOwner;
	}
}

package de.welreren.eoms.input.service;

import java.util.List;

/**
 * start touches each listed bean so that it gets instantiated. A null services list makes start
 * fail.
 */
public class ContextActivator {

	private List<Object> services;
	
	public void start() throws Exception {
		for (Object next : this.services) {
			next.toString();														/* do nothing, but just create the bean-instance and run the code */
		}
	}
	
	public void stop() {
		/* nothing to do */
	}
	
	public void setServices(List<Object> aServices) {
		this.services = aServices;
	}
	
}

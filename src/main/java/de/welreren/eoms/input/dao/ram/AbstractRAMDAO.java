/*
 * Keeps entities in memory in a HashMap keyed by their ID, giving subclasses insert, update,
 * delete and lookup without a database.
 */
package de.welreren.eoms.input.dao.ram;

import de.welreren.eoms.input.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public abstract class AbstractRAMDAO<T extends Entity> {

	protected Map<String, T> map = new HashMap<String, T>();

	abstract protected Log log();

	/**
	 * Insert and update are strict opposites: insert rejects an ID already present, update rejects
	 * one not yet present.
	 */
	public void insert(T aEntity) throws Exception {
		if (map.containsKey(aEntity.getID())) {
			throw new RuntimeException("double entry[" + aEntity.getID() + "]");
		}
		map.put(aEntity.getID(), aEntity);
	}

	public void update(T aEntity) throws Exception {
		if (!map.containsKey(aEntity.getID())) {
			throw new RuntimeException("unknown entry[" + aEntity.getID() + "]");
		}
		map.put(aEntity.getID(), aEntity);
	}

	public void delete(String aID) throws Exception {
		// Deleting an absent ID is silently ignored.
		map.remove(aID);
	}

	public T selectByID(String aID) throws Exception {
		return map.get(aID);
	}

	public List<T> selectAll() throws Exception {
		// Returns a new list, so callers may change it without touching the map; the order follows
		// the HashMap and is not defined.
		return new ArrayList<T>(map.values());
	}

}

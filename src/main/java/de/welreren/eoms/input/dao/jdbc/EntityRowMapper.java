/*
 * Maps a result row to an entity: subclasses supply a fresh instance through createInstance, and
 * mapRow then copies the id column into it.
 */
package de.welreren.eoms.input.dao.jdbc;

import de.welreren.eoms.input.Entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * entity row mapper
 * 
 * @param <T>
 *            entity type
 */
public abstract class EntityRowMapper<T extends Entity> implements RowMapper<T> {

	/**
	 * Called once per row by mapRow, before the id is set.
	 */
	protected abstract T createInstance(final ResultSet aResultSet) throws SQLException; 
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public T mapRow(final ResultSet aResultSet, final int aRow) throws SQLException {
		T result = createInstance(aResultSet);
		result.setID(aResultSet.getString("id"));
		return result;
	}
}

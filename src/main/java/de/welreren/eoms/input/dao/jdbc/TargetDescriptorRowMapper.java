/*
 * Turns an eoms_input_target row into a TargetDescriptor, reusing the base mapper for instance
 * creation and the id column.
 */
package de.welreren.eoms.input.dao.jdbc;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorStatus;
import de.welreren.eoms.input.TargetDescriptorURI;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Target Descriptor Row Mapper
 */
public class TargetDescriptorRowMapper extends EntityRowMapper<TargetDescriptor> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected TargetDescriptor createInstance(ResultSet aResultSet) throws SQLException {
		return new TargetDescriptor();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TargetDescriptor mapRow(final ResultSet aResultSet, final int aRow) throws SQLException {
		// super.mapRow calls createInstance below and sets the id, so only the remaining columns
		// are read here.
		TargetDescriptor entry = super.mapRow(aResultSet, aRow);
		String value = aResultSet.getString("uri");
		// A null uri or status column leaves the field null instead of passing null to valueOf.
		entry.setURI(value != null ? TargetDescriptorURI.valueOf(value) : null);
		value = aResultSet.getString("status");
		entry.setStatus(value != null ? TargetDescriptorStatus.valueOf(value) : null);
		entry.setGroup(aResultSet.getString("group_name"));
		entry.setCreated(aResultSet.getTimestamp("created"));
		entry.setUpdated(aResultSet.getTimestamp("updated"));
		return entry;
	}
}

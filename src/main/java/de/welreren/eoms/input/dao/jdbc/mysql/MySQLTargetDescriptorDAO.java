/*
 * Stores and loads target descriptors in the eoms_input_target table through the JDBC template
 * supplied by the base class. Every read shares one row mapper that turns each row into a
 * TargetDescriptor, while writes bind each parameter with an explicit SQL type. Status and URI are
 * written as their toString() text, and status lookups compare against that same text, so both
 * sides must keep the same form.
 */
package de.welreren.eoms.input.dao.jdbc.mysql;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorStatus;
import de.welreren.eoms.input.dao.jdbc.AbstractJdbcDAO;
import de.welreren.eoms.input.dao.jdbc.TargetDescriptorRowMapper;
import de.welreren.eoms.input.service.target.TargetDescriptorDAO;

import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.SqlParameterValue;

public class MySQLTargetDescriptorDAO extends AbstractJdbcDAO implements TargetDescriptorDAO {

	private static Log log = LogFactory.getLog("eoms.input.dao.mysql.target-descriptor-dao");

	// >>> Initialization
	// -----------------------------------------------------------------------------------------------------

	public void start() throws Exception {
		log.info("started");
	}

	public void stop() {
		log.info("stopped");
	}

	// <<< Initialization
	// -----------------------------------------------------------------------------------------------------

	private static TargetDescriptorRowMapper TARGET_DESCRIPTOR_ROW_MAPPER = new TargetDescriptorRowMapper();

	@SuppressWarnings("unchecked")
	public List<TargetDescriptor> selectByStatus(TargetDescriptorStatus aStatus) throws Exception {
		// The status is matched by its toString() text, the same form insert and update write; a
		// null status fails on toString() before any query runs.
		return getTemplate().query("select * from eoms_input_target where status=?",
								   TARGET_DESCRIPTOR_ROW_MAPPER,
								   new Object[] { aStatus.toString() });
	}

	@SuppressWarnings("unchecked")
	public List<TargetDescriptor> selectByGroup(String aGroup) throws Exception {
		return getTemplate().query("select * from eoms_input_target where group_name=?",
								   TARGET_DESCRIPTOR_ROW_MAPPER,
								   new Object[] { aGroup });
	}

	public void delete(String aID) throws Exception {
		getTemplate().update("delete from eoms_input_target where id=?", new Object[] { aID });
	}

	/**
	 * The created timestamp is written only here; update leaves it untouched, so it keeps the
	 * value from the first insert.
	 */
	public void insert(TargetDescriptor aDescriptor) throws Exception {
		// Wrapping each value in SqlParameterValue fixes its JDBC type, so a null timestamp or
		// group is still bound with a declared type rather than as an untyped null.
		getTemplate().update("insert into eoms_input_target (id, created,updated,group_name,status,uri)"
									 + " values(?, ?, ?, ?, ?, ?)",
							 new Object[] { new SqlParameterValue(Types.VARCHAR, aDescriptor.getID()),
											new SqlParameterValue(Types.TIMESTAMP, aDescriptor.getCreated()),
											new SqlParameterValue(Types.TIMESTAMP, aDescriptor.getUpdated()),
											new SqlParameterValue(Types.VARCHAR, aDescriptor.getGroup()),
											new SqlParameterValue(Types.VARCHAR,
																  aDescriptor.getStatus().toString()),
											new SqlParameterValue(Types.VARCHAR,
																  aDescriptor.getURI().toString()) });
	}

	public void update(TargetDescriptor aDescriptor) throws Exception {
		// Parameters follow the placeholders in order, so the ID comes last for the where clause;
		// an ID with no matching row changes nothing and raises no error here.
		getTemplate().update("update eoms_input_target set updated=?, group_name=?, status=?, uri=? where id=?",
							 new Object[] { new SqlParameterValue(Types.TIMESTAMP, aDescriptor.getUpdated()),
											new SqlParameterValue(Types.VARCHAR, aDescriptor.getGroup()),
											new SqlParameterValue(Types.VARCHAR,
																  aDescriptor.getStatus().toString()),
											new SqlParameterValue(Types.VARCHAR,
																  aDescriptor.getURI().toString()),
											new SqlParameterValue(Types.VARCHAR, aDescriptor.getID()) });
	}

	@SuppressWarnings("unchecked")
	public List<TargetDescriptor> selectAll() throws Exception {
		return getTemplate().query("select * from eoms_input_target", TARGET_DESCRIPTOR_ROW_MAPPER, new Object[] {});
	}

	@SuppressWarnings("unchecked")
	public TargetDescriptor selectByID(String aID) throws Exception {
		List<TargetDescriptor> result = getTemplate().query("select * from eoms_input_target where id=?",
															TARGET_DESCRIPTOR_ROW_MAPPER,
															new Object[] { aID });
		// IDs are expected to be unique; two or more rows abort with a RuntimeException instead of
		// picking one.
		if (result.size() > 1) {
			throw new RuntimeException("multiple entries for request 'selectByID': " + aID);
		}
		// No matching row yields null, so callers must check for it.
		return result.isEmpty() ? null : result.get(0);
	}

}

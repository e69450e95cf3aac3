/*
 * Stores TargetDescriptor entities in the eoms_input_target table through the inherited
 * SimpleJdbcTemplate. Every select maps rows with one shared TargetDescriptorRowMapper, which
 * holds no fields. Insert and update bind each value with an explicit SQL type, and start and stop
 * only log.
 */
package de.welreren.eoms.input.dao.jdbc.derby;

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

/**
 * derby impl of {@link TargetDescriptorDAO}
 */
public class DerbyTargetDescriptorDAO extends AbstractJdbcDAO implements TargetDescriptorDAO {
	
	/** log */
	private static Log log = LogFactory.getLog("eoms.input.dao.derby.target-descriptor-dao");

	
	/** target-descriptors */
	private static TargetDescriptorRowMapper TARGET_DESCRIPTOR_ROW_MAPPER = new TargetDescriptorRowMapper();
	
	
	public void start() throws Exception {
		log.info("started");
	}
	
	public void stop() {
		log.info("stopped");
	}
	
	@Override
	public List<TargetDescriptor> selectByStatus(final TargetDescriptorStatus aStatus) throws Exception {
		// The status is matched by its toString form, the same form that insert and update write,
		// so a null status throws before the query runs.
		return getTemplate().query("select * from eoms_input_target where status=?", TARGET_DESCRIPTOR_ROW_MAPPER, aStatus.toString());
	}
	
	@Override
	public List<TargetDescriptor> selectByGroup(final String aGroup) throws Exception {
		// Returns an empty list when no row has that group.
		return getTemplate().query("select * from eoms_input_target where group_name=?", TARGET_DESCRIPTOR_ROW_MAPPER, aGroup);
	}
	
	@Override
	public void delete(final String aID) throws Exception {
		getTemplate().update("delete from eoms_input_target where id=?", aID);
	}
	
	@Override
	public void insert(final TargetDescriptor aDescriptor) throws Exception {
		// Status and URI are converted with toString, so both must be non-null; the explicit SQL
		// types let a null id, timestamp or group still be bound.
		getTemplate().update("insert into eoms_input_target (id, created,updated,group_name,status,uri) values(?, ?, ?, ?, ?, ?)", new SqlParameterValue(Types.VARCHAR, aDescriptor.getID()), new SqlParameterValue(Types.TIMESTAMP, aDescriptor.getCreated()), new SqlParameterValue(Types.TIMESTAMP, aDescriptor.getUpdated()), new SqlParameterValue(Types.VARCHAR, aDescriptor.getGroup()), new SqlParameterValue(Types.VARCHAR, aDescriptor.getStatus().toString()), new SqlParameterValue(Types.VARCHAR, aDescriptor.getURI().toString()));
	}
		
	@Override
	public void update(final TargetDescriptor aDescriptor) throws Exception {
		// Changes every column except id and created, matching on id; an unknown id updates no row
		// and does not throw here.
		getTemplate().update("update eoms_input_target set updated=?, group_name=?, status=?, uri=? where id=?", new SqlParameterValue(Types.TIMESTAMP, aDescriptor.getUpdated()), new SqlParameterValue(Types.VARCHAR, aDescriptor.getGroup()), new SqlParameterValue(Types.VARCHAR, aDescriptor.getStatus().toString()), new SqlParameterValue(Types.VARCHAR, aDescriptor.getURI().toString()), new SqlParameterValue(Types.VARCHAR, aDescriptor.getID()));
	}

	@Override
	public List<TargetDescriptor> selectAll() throws Exception {
		return getTemplate().query("select * from eoms_input_target", TARGET_DESCRIPTOR_ROW_MAPPER);
	}
	
	@Override
	public TargetDescriptor selectByID(final String aID) throws Exception {
		List<TargetDescriptor> result = getTemplate().query("select * from eoms_input_target where id=?", TARGET_DESCRIPTOR_ROW_MAPPER, aID);
		// More than one row for an id is treated as an error, and no row gives null.
		if(result.size() > 1){
			throw new RuntimeException("multiple entries for request 'selectByID': " + aID);
		}
		return result.isEmpty() ? null : result.get(0);
	}
	
}

/*
 * Holds a SimpleJdbcTemplate and a JdbcTemplate built over the same DataSource for subclass DAOs;
 * setDataSource must run before either getter, which otherwise returns null.
 */
package de.welreren.eoms.input.dao.jdbc;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class AbstractJdbcDAO {
	private SimpleJdbcTemplate template;
	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource aDataSource) {
		template = new SimpleJdbcTemplate(aDataSource);
		jdbcTemplate = new JdbcTemplate(aDataSource);
	}

	public SimpleJdbcTemplate getTemplate(){
		return template;
	}
	
	public JdbcTemplate getJdbcTemplate(){
		return jdbcTemplate;
	}
}

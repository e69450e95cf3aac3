/*
 * Storage contract for requests, keyed by request ID. Every method may throw any Exception.
 * AbstractRequestService wraps such exceptions in EOMSInputException and treats a null from
 * selectByID as an unknown request.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestStatus;

import java.util.List;

/** DAO = DataAccessObject */
public interface RequestDAO<T extends RequestBody> {

	public void insert(Request<T> aRequest) throws Exception;
	
	public Request<T> selectByID(String aRequestID) throws Exception;
	
	public List<Request<T>> selectAll() throws Exception;
	
	public List<Request<T>> selectByStatus(RequestStatus aStatus) throws Exception;
	
	public void update(Request<T> aRequest) throws Exception;
	
	public void delete(String aRequestID) throws Exception;
	
}

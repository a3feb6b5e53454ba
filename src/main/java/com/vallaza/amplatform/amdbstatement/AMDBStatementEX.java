package com.vallaza.amplatform.amdbstatement;

import com.vallaza.amplatform.amconnection.AMConnection;
import com.vallaza.amplatform.dbutil.AMRecordSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * AMDBStatement that calls an optional AMDBFilter before and after statement
 * execution
 */
public class AMDBStatementEX extends AMDBStatement
{

	/**
	 * When null, every overridden method behaves exactly like AMDBStatement.
	 */
	private AMDBFilter filter = null;


	public AMDBStatementEX(AMConnection iobjHomeConnection) throws AMDBException
	{
		super(iobjHomeConnection);
	}

	public AMDBStatementEX(Connection iobjConnection) throws AMDBException
	{
		super(iobjConnection);
	}

	public AMDBFilter getFilter()
	{
		return filter;
	}

	public void setFilter(AMDBFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * This method overrides super of the same method using filter 
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return ResultSet - Result set which is generated from the query
	 */
	@Override
	public ResultSet executeQuery(AMDBStatementStructure iobjStatementStructure)
		throws AMDBException, SQLException
	{
		//get statement from iobjStatementStructure and filter query from filter
		if(filter != null)
		{
			// Runs before the superclass binds the statement, so changes the filter makes to the
			// structure affect what is executed.
			filter.prepare(iobjStatementStructure);
		}
		ResultSet rs = super.executeQuery(iobjStatementStructure);
		if(filter != null)
		{
			// Runs only when the query succeeds; if the superclass throws, finish is skipped. The
			// returned result set is still open at this point.
			filter.finish(iobjStatementStructure);
		}
		return rs;
	}

	/**
	 * This method overrides super of the same method using filter 
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return AMRecordSet - result set from the query
	 */
	@Override
	public AMRecordSet executeQuery(AMDBStatementStructure iobjStatementStructure, AMRecordSet iobjAMRS)
		throws AMDBException
	{
		//get statement from iobjStatementStructure and filter query from filter
		if(filter != null)
		{
			filter.prepare(iobjStatementStructure);
		}
		AMRecordSet rs = super.executeQuery(iobjStatementStructure, iobjAMRS);
		if(filter != null)
		{
			filter.finish(iobjStatementStructure);
		}
		return rs;
	}
	
	/**
	 * This method overrides super of the same method using filter 
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 * @return int - Number of affected rows
	 */
	@Override
	public int execute(AMDBStatementStructure iobjStatementStructure)
		throws AMDBException
	{
		//get statement from iobjStatementStructure and filter query from filter
		if(filter != null)
		{
			filter.prepare(iobjStatementStructure);
		}
		// The superclass has already recorded the affected row count in the structure when finish
		// runs.
		int cc = super.execute(iobjStatementStructure);
		if(filter != null)
		{
			filter.finish(iobjStatementStructure);
		}
		return cc;
	}
	
}

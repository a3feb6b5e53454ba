package com.vallaza.amplatform.amdbstatement;

/**
 * AMDBFilter interface is interface used for creating AMDB filtering classes
 * The classes which implement this interface use prepare and finish method to
 * intercept and process queries
 */
public interface AMDBFilter
{

	/**
	 * This method is called before query is executed with SQL string within the
	 * method also intercepting of query can be done
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 */
	void prepare(AMDBStatementStructure iobjStatementStructure);

	/**
	 * This method is called after query is executed
	 *
	 * @param iobjStatementStructure - The Statement structure which is used for
	 * retrieving preparedStatements.
	 */
	void finish(AMDBStatementStructure iobjStatementStructure);
}

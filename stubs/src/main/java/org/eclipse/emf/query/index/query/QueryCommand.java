/*
 * Stand-in for EMF Query2's QueryCommand (org.eclipse.emf.query.index.query, not served): a read of
 * the index, run by Index.executeQueryCommand.
 */
package org.eclipse.emf.query.index.query;

public interface QueryCommand {

	void execute(QueryExecutor queryExecutor);
}

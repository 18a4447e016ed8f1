/*
 * Stand-in for EMF Query2's UpdateCommandAdapter (org.eclipse.emf.query.index.update, not served):
 * a change of the index, run by Index.executeUpdateCommand.
 */
package org.eclipse.emf.query.index.update;

public abstract class UpdateCommandAdapter {

	public abstract void execute(IndexUpdater updater);
}

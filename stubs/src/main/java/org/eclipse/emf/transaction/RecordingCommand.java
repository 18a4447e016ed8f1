/*
 * Stand-in for EMF Transaction's RecordingCommand (see TransactionalEditingDomain): a command of a
 * domain whose work is the subclass's doExecute.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;

public abstract class RecordingCommand extends AbstractCommand {

	private final TransactionalEditingDomain domain;

	public RecordingCommand(TransactionalEditingDomain domain) {
		this.domain = domain;
	}

	protected abstract void doExecute();

	@Override
	protected boolean prepare() {
		return domain != null;
	}

	@Override
	public void execute() {
		doExecute();
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void redo() {
		doExecute();
	}
}

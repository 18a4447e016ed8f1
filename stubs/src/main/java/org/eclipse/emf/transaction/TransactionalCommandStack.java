/*
 * Stand-in for EMF Transaction's TransactionalCommandStack (see TransactionalEditingDomain): an EMF
 * Edit command stack that runs one command at a time and reports a failing command as a rollback.
 */
package org.eclipse.emf.transaction;

import java.util.Map;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;

public interface TransactionalCommandStack extends CommandStack {

	/** Executes the command; options such as no_undo are accepted and not interpreted. */
	void execute(Command command, Map<?, ?> options) throws InterruptedException, RollbackException;

	class Impl extends BasicCommandStack implements TransactionalCommandStack {

		@Override
		public synchronized void execute(Command command) {
			super.execute(command);
		}

		@Override
		public synchronized void execute(Command command, Map<?, ?> options) throws InterruptedException, RollbackException {
			if (command == null || !command.canExecute()) {
				throw new RollbackException("Command cannot be executed: " + command);
			}
			try {
				command.execute();
			} catch (RuntimeException e) {
				throw new RollbackException(e.getMessage(), e);
			}
			notifyListeners();
		}
	}
}

package org.welmevex.traceino.core.eclipse.editor.api;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input over a {@link StringStorage}, so that a text held in memory
 * (e.g. a constraint) can be edited in an editor.
 */
public class StringStorageEditorInput implements IStorageEditorInput {

	private StringStorage storage;

	public StringStorageEditorInput(String value, String name) {
		this.storage = new StringStorage(name, value);
	}

	public IStorage getStorage() {
		return storage;
	}

	public boolean exists() {
		// held in memory only
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return storage.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return storage.getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}

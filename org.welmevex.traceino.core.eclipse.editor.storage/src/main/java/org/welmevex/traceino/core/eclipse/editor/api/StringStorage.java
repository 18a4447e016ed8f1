/*
 * Wraps an in-memory string as an Eclipse IStorage so it can be read like a resource, with a name
 * and UTF-8 byte contents.
 */
package org.welmevex.traceino.core.eclipse.editor.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class StringStorage implements IStorage {

	private String value;
	private String name;
	private InputStream iStream;

	

	public StringStorage(String name,String value) {
		this.name=name;
		this.value=value;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Builds a fresh stream on each call, so callers can read the contents repeatedly; a null
	 * value throws here.
	 */
	public InputStream getContents() throws CoreException {
		return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
	}

	public IPath getFullPath() {
		return null;
	}

	public String getName() {
		return name;
	}

	public boolean isReadOnly() {
		return false;
	}

	
}

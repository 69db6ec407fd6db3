package com.zalneria.poser.module;

/**
 * Common checked base for errors about modules, carrying a message only.
 */
public abstract class ModuleException extends Exception {
	private static final long serialVersionUID = 7539214262072688823L;

	public ModuleException(String message) {
		super(message);
	}

}

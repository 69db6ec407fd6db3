package com.zalneria.poser.module;

/**
 * Anything that exposes an identifier of type T through getId.
 */
public interface Identifiable<T> {
	T getId();
}

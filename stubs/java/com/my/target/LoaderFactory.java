package com.my.target;

/**
 * Stands in for myTarget's loader factory.
 */
public final class LoaderFactory {
	public static <T> Loader<T> create() {
		return new Loader<T>() {
		};
	}
}

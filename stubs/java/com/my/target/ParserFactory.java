package com.my.target;

/**
 * Stands in for myTarget's parser factory.
 */
public final class ParserFactory {
	public static <T> Parser<T> create() {
		return new Parser<T>() {
		};
	}
}

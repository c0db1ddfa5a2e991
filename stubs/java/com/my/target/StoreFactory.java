package com.my.target;

/**
 * Stands in for myTarget's store factory.
 */
public final class StoreFactory {
	public static Store create() {
		return new Store() {
		};
	}
}

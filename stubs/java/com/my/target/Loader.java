package com.my.target;

/**
 * Stands in for myTarget's module data loader; the only module here is disabled and loads nothing.
 */
public interface Loader<T> {
}

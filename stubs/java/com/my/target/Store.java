package com.my.target;

/**
 * Stands in for myTarget's module data store; the only module here is disabled and stores nothing.
 */
public interface Store {
}

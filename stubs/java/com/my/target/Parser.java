package com.my.target;

/**
 * Stands in for myTarget's module data parser; the only module here is disabled and parses nothing.
 */
public interface Parser<T> {
}

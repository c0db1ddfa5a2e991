package com.my.target;

/**
 * Stands in for myTarget's module source (where a module's data comes from); nothing reads it here.
 */
public interface ModuleSource {
}

package com.my.target;

/**
 * Stands in for myTarget's event from an HTML banner's page: its name.
 */
public interface Event {
	String getEvent();
}

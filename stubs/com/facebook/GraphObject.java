package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphObject: a read-only bag of named
 * properties returned by the local Request stand-in.
 */
public interface GraphObject {

	Object getProperty(String name);
}

package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphUser: a GraphObject describing a user.
 */
public interface GraphUser extends GraphObject {
}

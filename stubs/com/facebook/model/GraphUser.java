package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3 GraphUser: a Facebook user's id and name.
 */
public interface GraphUser {
	String getId();

	String getName();
}

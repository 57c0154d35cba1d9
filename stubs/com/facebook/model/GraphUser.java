/*
 * Stand-in for the Facebook SDK 3 GraphUser: a Facebook user's id and name.
 */
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}

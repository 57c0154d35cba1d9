package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 session states that Session reports.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED
}

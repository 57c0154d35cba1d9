package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 Response that comes with a Request's result.
 */
public class Response {
}

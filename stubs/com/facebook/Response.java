/*
 * Stand-in for the Facebook SDK 3 Response that comes with a Request's result.
 */
package com.facebook;

public class Response {
}

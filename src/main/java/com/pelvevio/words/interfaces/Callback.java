/*
 * Receives an asynchronous outcome: onSuccess with a result value, or onFailure with an exception.
 */
package com.pelvevio.words.interfaces;

public interface Callback<T> {
	void onSuccess(T result);
	void onFailure(Exception error);
}

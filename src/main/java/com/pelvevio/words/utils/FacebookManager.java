/*
 * Wraps the Facebook SDK's friends request in the app's Callback, using one shared instance made
 * on first use.
 */
package com.pelvevio.words.utils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.pelvevio.words.interfaces.Callback;

import java.io.IOException;
import java.util.List;

/**
 * Facebook requests of the app.
 */
public class FacebookManager {

	private static FacebookManager sharedInstance;

	public static FacebookManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new FacebookManager();
		}
		return sharedInstance;
	}

	/**
	 * The signed-in user's friends who use the app.
	 */
	public void requestMyAppFacebookFriends(Session session, final Callback<List<GraphUser>> callback) {
		Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				// A null user list marks a failed request. The error in the response is dropped,
				// and a fixed IOException is reported instead.
				if (users != null) {
					callback.onSuccess(users);
				} else {
					callback.onFailure(new IOException("Facebook friends request failed"));
				}
			}
		}).executeAsync();
	}
}

/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service that can't be had here). It signs in
 * the user, with the friends who use the app, that a test or the start hands it through signIn;
 * with no user handed, opening fails.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	static GraphUser user;
	static List<GraphUser> appFriends = new ArrayList<GraphUser>();

	private SessionState state = SessionState.CREATED;

	/**
	 * Stand-in only: the user that the next openActiveSession signs in, and that user's friends
	 * who use the app.
	 */
	public static void signIn(GraphUser me, List<GraphUser> friends) {
		user = me;
		appFriends = friends;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		Exception error = null;
		if (user != null) {
			activeSession.state = SessionState.OPENED;
		} else {
			activeSession.state = SessionState.CLOSED_LOGIN_FAILED;
			error = new Exception("No Facebook user to sign in");
		}
		callback.call(activeSession, activeSession.state, error);
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}

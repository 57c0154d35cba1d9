/*
 * Stand-in for the Facebook SDK 3 Request: the signed-in user and that user's friends who use the
 * app, as Session holds them. executeAsync answers on the main thread; a session that is not open
 * gets null.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Runnable mCompletion;

	private Request(Runnable completion) {
		mCompletion = completion;
	}

	public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
		return new Request(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(isOpened(session) ? Session.user : null, new Response());
			}
		});
	}

	public static Request newMyFriendsRequest(final Session session, final GraphUserListCallback callback) {
		return new Request(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(isOpened(session) ? Session.appFriends : null, new Response());
			}
		});
	}

	private static boolean isOpened(Session session) {
		return session != null && session.isOpened();
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(mCompletion);
	}
}

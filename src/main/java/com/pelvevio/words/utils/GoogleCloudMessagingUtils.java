package com.pelvevio.words.utils;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Holds this install's push registration id, which createUser sends as the player's token.
 */
public class GoogleCloudMessagingUtils {

	private static final Logger logger = Logger.getLogger(GoogleCloudMessagingUtils.class);

	public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static String sRegistrationId;

	/**
	 * Null until register has got an id.
	 */
	public static String getId() {
		return sRegistrationId;
	}

	/**
	 * Asks the GCM client for the id once, off the main thread.
	 */
	public static void register(final Context context) {
		if (sRegistrationId != null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					sRegistrationId = GoogleCloudMessaging.getInstance(context).register(GCM_SENDER_ID);
				} catch (IOException e) {
					logger.e("Push registration failed", e);
				}
			}
		}.start();
	}
}

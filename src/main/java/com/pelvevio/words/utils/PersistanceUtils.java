/*
 * Saves game ids as one string joined with slashes in private SharedPreferences, and reads them
 * back as a list of longs.
 */
package com.pelvevio.words.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvevio.words.models.Game;

import java.util.ArrayList;
import java.util.List;

public class PersistanceUtils {
	/**
	 * Public and not final. It is also used as a regex by split, where "/" has no special meaning.
	 */
	public static String SEPARATOR = "/";

	/**
	 * Ids 12 and 7 are stored as "12/7", replacing any earlier value. commit writes synchronously.
	 */
	public static void saveGameIds(Context context, List<Game> gameList) {
		int count = gameList.size();
		Long[] ids = new Long[count];
		for (int i = 0; i < count; i++) {
			ids[i] = gameList.get(i).id;
		}
		String joinedIds = TextUtils.join(SEPARATOR, ids);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Constants.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Constants.KEY_GAMEIDS, joinedIds);
		editor.commit();
	}

	/**
	 * A missing key gives an empty list. Pieces that fail to parse are skipped after the stack
	 * trace is printed, so one bad entry does not lose the rest.
	 */
	public static List<Long> loadGameIds(Context context) {
		List<Long> gameIds = new ArrayList<Long>();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				Constants.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String gameIdsString = sharedPreferences.getString(Constants.KEY_GAMEIDS, null);
		if (gameIdsString != null) {
			String[] gameIdsStrings = gameIdsString.split(SEPARATOR);
			for (int i = 0; i < gameIdsStrings.length; i++) {
				try {
					long gameId = Long.parseLong(gameIdsStrings[i]);
					gameIds.add(gameId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return gameIds;
	}
}

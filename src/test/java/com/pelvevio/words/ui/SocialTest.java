/*
 * Tests the social screens against the harness server: the friends list, friend search, Facebook
 * friends, the leaderboard, the profile and the about page. Friends are seeded through the three
 * separator-joined preference lists, and scores come from games that wins() plays out on the
 * server. Several tests then stop the server or point ServerUtils.IP at an unreachable port to
 * check the no-network views.
 */
package com.pelvevio.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.pelvevio.words.AppHarness;
import com.pelvevio.words.R;
import com.pelvevio.words.ui.activities.AboutActivity;
import com.pelvevio.words.ui.activities.LeaderboardActivity;
import com.pelvevio.words.ui.activities.NewGameActivity;
import com.pelvevio.words.ui.activities.SearchFriendActivity;
import com.pelvevio.words.ui.activities.SettingsActivity;
import com.pelvevio.words.utils.ServerUtils;

import java.util.Arrays;

import org.junit.Test;

public class SocialTest extends AppHarness {

	/**
	 * Written before every entry, so the ids 5 and 7 are stored as SEPARATOR+"5"+SEPARATOR+"7",
	 * and an empty list is "".
	 */
	private static final String SEPARATOR = "@&\u00a7#";

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that the image's drawable was created from, for comparison with
	 * R.drawable constants.
	 */
	private static int badge(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The winner gets ten points and the bronze league from a game the loser gives up. */
	private void wins(long winner, long loser) throws Exception {
		// The loser opens the game with "house" and the winner joins. The winner plays a valid
		// word, and the loser's invalid empty submission ends the game.
		long game = post("/game/new/", "player_id", loser, "word_seed", "house", "language", "en").getLong("game_id");
		post("/game/new/", "player_id", winner, "word_seed", "other", "language", "en");
		post("/game/" + game + "/submit/", "player_id", winner, "valid", true, "word", "horse");
		post("/game/" + game + "/submit/", "player_id", loser, "valid", false, "word", "");
	}

	/**
	 * Stores placeholder names and "null" Facebook ids, so a test can tell when the real names
	 * have been fetched from the server.
	 */
	private void storeFriends(long... ids) {
		String idList = "", names = "", facebookIds = "";
		for (long id : ids) {
			idList += SEPARATOR + id;
			names += SEPARATOR + "old name";
			facebookIds += SEPARATOR + "null";
		}
		prefs.edit().putString("keyfriendsid", idList).putString("keyfriendsnames", names)
				.putString("keyfriendsfacebookids", facebookIds).commit();
	}

	/**
	 * Builds a Facebook user that answers only getId and getName, to seed Session.signIn.
	 */
	private static GraphUser facebookUser(String id, String name) {
		return new GraphUser() {
			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}
		};
	}

	@Test
	public void friendsAreRefreshedFromTheServerAndListedWithScoreAndLeague() throws Exception {
		signIn("Ann");
		long bob = newPlayer("Bob");
		long carol = newPlayer("Carol");
		wins(bob, carol);
		// The id 99 has no player on the server, so only two rows appear and the stored ids and
		// names are rewritten without it, with the real names.
		storeFriends(bob, carol, 99);

		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		ListView friends = newGame.findViewById(R.id.friends_list);
		waitUntil(() -> friends.getAdapter() != null);
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals("Bob", rowText(friends, 0, R.id.list_friend_score_name));
		assertEquals("10 points", rowText(friends, 0, R.id.list_friend_score_value));
		// Each row shows the first letter of the name; the player with a win shows the small
		// bronze badge, the other the blank one.
		assertEquals("B", rowText(friends, 0, R.id.list_friend_text_capital));
		assertEquals(R.drawable.badge_small_bronze, badge(friends.getChildAt(0), R.id.list_friend_league_image));
		assertEquals(R.drawable.badge_small_blank, badge(friends.getChildAt(1), R.id.list_friend_league_image));
		assertEquals(SEPARATOR + bob + SEPARATOR + carol, prefs.getString("keyfriendsid", null));
		assertEquals(SEPARATOR + "Bob" + SEPARATOR + "Carol", prefs.getString("keyfriendsnames", null));

		// With the server stopped, a fresh screen shows the no-network view and hides the list.
		server.stop();
		NewGameActivity offline = start(NewGameActivity.class, new Intent());
		waitUntil(() -> offline.findViewById(R.id.friends_no_network).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, offline.findViewById(R.id.friends_list).getVisibility());
	}

	@Test
	public void searchedPlayerIsAddedToTheFriendsAndStored() throws Exception {
		signIn("Ann");
		long bob = newPlayer("Bobby");
		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		ListView friends = newGame.findViewById(R.id.friends_list);
		waitUntil(() -> friends.getAdapter() != null);
		assertEquals(0, friends.getAdapter().getCount());

		newGame.findViewById(R.id.friends_image_search).performClick();
		// The request intent is kept so the search result can later be delivered to the new-game
		// screen with receiveResult.
		Intent searchIntent = shadowOf(newGame).peekNextStartedActivityForResult().intent;
		SearchFriendActivity search = follow(newGame, SearchFriendActivity.class);
		search.findViewById(R.id.search_friend_button).performClick();
		waitUntil(() -> true);
		// An empty query keeps the result list hidden.
		assertEquals(View.GONE, search.findViewById(R.id.search_friend_relative_list).getVisibility());

		((TextView) search.findViewById(R.id.search_friend_edit)).setText("zed");
		search.findViewById(R.id.search_friend_button).performClick();
		waitUntil(() -> search.findViewById(R.id.search_friend_no_player).getVisibility() == View.VISIBLE);

		((TextView) search.findViewById(R.id.search_friend_edit)).setText("BOB");
		search.findViewById(R.id.search_friend_button).performClick();
		ListView results = search.findViewById(R.id.search_friend_list);
		waitUntil(() -> results.getVisibility() == View.VISIBLE);
		assertEquals("Bobby", rowText(results, 0, R.id.list_friend_score_name));
		clickItem(results, 0);
		assertTrue(search.isFinishing());

		shadowOf(newGame).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("Bobby", rowText(friends, 0, R.id.list_friend_score_name));
		assertEquals(SEPARATOR + bob, prefs.getString("keyfriendsid", null));
	}

	@Test
	public void playerFoundWhileTheFriendsCouldNotLoadIsStored() throws Exception {
		signIn("Ann");
		long bob = newPlayer("Bobby");
		// Port 9 makes the friend load fail. The address is then restored, so the search works
		// while the friends list never loaded, and the found player is still stored.
		ServerUtils.IP = "127.0.0.1:9";
		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		waitUntil(() -> newGame.findViewById(R.id.friends_no_network).getVisibility() == View.VISIBLE);

		ServerUtils.IP = "127.0.0.1";
		newGame.findViewById(R.id.friends_image_search).performClick();
		Intent searchIntent = shadowOf(newGame).peekNextStartedActivityForResult().intent;
		SearchFriendActivity search = follow(newGame, SearchFriendActivity.class);
		((TextView) search.findViewById(R.id.search_friend_edit)).setText("bob");
		search.findViewById(R.id.search_friend_button).performClick();
		waitUntil(() -> search.findViewById(R.id.search_friend_relative_list).getVisibility() == View.VISIBLE);
		clickItem((ListView) search.findViewById(R.id.search_friend_list), 0);
		shadowOf(newGame).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals(SEPARATOR + bob, prefs.getString("keyfriendsid", null));
	}

	@Test
	public void facebookFriendsUsingTheAppJoinTheListAndTheIdIsSent() throws Exception {
		long me = signIn("Ann");
		long bob = newPlayer("Bob");
		// Only one of the two Facebook friends is registered with a facebook_id, so only that
		// friend is added as a second row. The wait also needs the local player's Facebook id to
		// reach the server.
		post("/player/new/", "player_name", "Dan", "facebook_id", "fb-dan", "facebook_token", "token");
		Session.signIn(facebookUser("fb-ann", "Ann"), Arrays.asList(facebookUser("fb-dan", "Dan"), facebookUser("fb-eve", "Eve")));
		storeFriends(bob);

		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		ListView friends = newGame.findViewById(R.id.friends_list);
		waitUntil(() -> friends.getAdapter() != null);
		newGame.findViewById(R.id.friends_button_facebook).performClick();
		waitUntil(() -> friends.getChildCount() == 2 && "fb-ann".equals(facebookIdOf(me)));
		assertEquals("Dan", rowText(friends, 1, R.id.list_friend_score_name));
		// After linking, the Facebook button is hidden and the friend's Facebook id is added at
		// the end of the stored list.
		assertEquals(View.GONE, newGame.findViewById(R.id.friends_button_facebook).getVisibility());
		assertTrue(prefs.getString("keyfriendsfacebookids", "").endsWith(SEPARATOR + "fb-dan"));
	}

	/**
	 * Wraps the checked exception in AssertionError so it can be called inside a waitUntil lambda.
	 * optString returns null when the player has no facebook_id.
	 */
	private String facebookIdOf(long player) {
		try {
			return get("/player/" + player + "/").optString("facebook_id", null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void leaderboardRanksPlayersAndShowsNoNetworkOnFailure() throws Exception {
		long me = signIn("Ann");
		long bob = newPlayer("Bob");
		wins(bob, me);
		LeaderboardActivity leaderboard = start(LeaderboardActivity.class, new Intent());
		ListView list = leaderboard.findViewById(R.id.leaderboard_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("1", rowText(list, 0, R.id.list_leaderboard_rank));
		assertEquals("Bob", rowText(list, 0, R.id.list_leaderboard_score_name));
		assertEquals("10 points", rowText(list, 0, R.id.list_leaderboard_score_value));
		assertEquals(R.drawable.badge_small_bronze, badge(list.getChildAt(0), R.id.list_leaderboard_league_image));
		assertEquals("2", rowText(list, 1, R.id.list_leaderboard_rank));
		assertEquals("Ann", rowText(list, 1, R.id.list_leaderboard_score_name));

		server.stop();
		LeaderboardActivity offline = start(LeaderboardActivity.class, new Intent());
		waitUntil(() -> offline.findViewById(R.id.leaderboard_no_network).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, offline.findViewById(R.id.leaderboard_progress).getVisibility());
	}

	@Test
	public void profileShowsThePlayerFiguresAndTheSoloRecord() throws Exception {
		long me = signIn("Ann");
		wins(me, newPlayer("Bob"));
		// The solo record comes only from the keysolomoderecord preference, while the other
		// figures wait for the server load that shows the win count.
		prefs.edit().putInt("keysolomoderecord", 7).commit();
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		waitUntil(() -> settings.findViewById(R.id.profile_stats_total_win).getVisibility() == View.VISIBLE);
		assertEquals("Ann", text(settings, R.id.profile_score_name));
		assertEquals("10 points", text(settings, R.id.profile_score_value));
		assertEquals("Won: 1", text(settings, R.id.profile_stats_total_win));
		assertEquals("Lost: 0", text(settings, R.id.profile_stats_total_lost));
		assertEquals("Solo record: 7", text(settings, R.id.profile_stats_record_point));
		assertEquals(R.drawable.badge_small_bronze, badge(settings.getWindow().getDecorView(), R.id.profile_league_image));
	}

	@Test
	public void aboutShowsTheAboutText() {
		// The about screen shows the about_text string resource unchanged.
		AboutActivity about = start(AboutActivity.class, new Intent());
		assertEquals(about.getString(R.string.about_text), text(about, R.id.about_text));
	}
}

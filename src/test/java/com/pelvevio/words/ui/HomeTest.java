/*
 * Drives StartActivity against a running game server, covering sign-up from the form and the home
 * header's counts, league and links to other screens. Server state is set up through direct HTTP
 * calls, the way other clients would make them. Each wait idles the main looper until the app's
 * answers have arrived.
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

import com.pelvevio.words.AppHarness;
import com.pelvevio.words.R;
import com.pelvevio.words.ui.activities.AboutActivity;
import com.pelvevio.words.ui.activities.InvitationsActivity;
import com.pelvevio.words.ui.activities.LeaderboardActivity;
import com.pelvevio.words.ui.activities.NewGameActivity;
import com.pelvevio.words.ui.activities.RunningGamesActivity;
import com.pelvevio.words.ui.activities.SettingsActivity;
import com.pelvevio.words.ui.activities.StartActivity;

import org.json.JSONObject;
import org.junit.Test;

public class HomeTest extends AppHarness {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Compares the logo by the resource its drawable was created from.
	 */
	private static int logo(View header) {
		return shadowOf(((ImageView) header.findViewById(R.id.home_image_logo)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void registerSendsTheNameAndStoresTheLogin() throws Exception {
		StartActivity start = start(StartActivity.class, new Intent());
		start.findViewById(R.id.login_button).performClick();
		// Idles the main looper once, so any work triggered by the click has run.
		waitUntil(() -> true);
		// With an empty name no player should exist on the server yet, so the lookup of player 1
		// must come back empty.
		assertEquals("an empty name sends nothing", "{}", call("GET", "/player/1/", null));

		((TextView) start.findViewById(R.id.login_edit_name)).setText("H\u00e9l\u00e8ne \u0141ucja");
		start.findViewById(R.id.login_button).performClick();
		// The login is stored only after the server replies, so the test polls for it.
		waitUntil(() -> prefs.getLong("keylogin", -1) != -1);

		JSONObject player = new JSONObject(call("GET", "/player/" + prefs.getLong("keylogin", -1) + "/", null));
		assertEquals("H\u00e9l\u00e8ne \u0141ucja", player.getString("name"));
		assertEquals("H\u00e9l\u00e8ne \u0141ucja", prefs.getString("keyname", null));
		assertEquals(View.GONE, start.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.home_list).getVisibility());
	}

	@Test
	public void homeHeaderShowsLeagueAndGameCountsAndOpensEachScreen() throws Exception {
		long me = signIn("Ann");
		long bob = newPlayer("Bob");
		// Two challenges between Ann and Bob plus three new games set up the counts the header
		// must show.
		call("POST", "/game/challenge/", "{\"player_id\": " + bob + ", \"friend_id\": " + me + ", \"language\": \"en\"}");
		call("POST", "/game/challenge/", "{\"player_id\": " + me + ", \"friend_id\": " + bob + ", \"language\": \"en\"}");
		call("POST", "/game/new/", "{\"player_id\": " + bob + ", \"word_seed\": \"house\", \"language\": \"en\"}");
		call("POST", "/game/new/", "{\"player_id\": " + me + ", \"word_seed\": \"mouse\", \"language\": \"en\"}");
		call("POST", "/game/new/", "{\"player_id\": " + me + ", \"word_seed\": \"horse\", \"language\": \"en\"}");
		// A stale league of 3, which loading the home screen must replace with 0 and the blank
		// title logo.
		prefs.edit().putInt("keyleague", 3).commit();

		StartActivity home = start(StartActivity.class, new Intent());
		ListView list = home.findViewById(R.id.home_list);
		// Waits for both the running-games text and the logo, so the header is read only after the
		// games update has landed.
		waitUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.home_text_running_games).length() > 0
				&& logo(list.getChildAt(0)) == R.drawable.gametitle_blank);
		View header = list.getChildAt(0);
		assertEquals("1 new challenges", text(header, R.id.home_text_new_challenges));
		assertEquals("2 waiting games", text(header, R.id.home_text_waiting_games));
		assertEquals("1 running games", text(header, R.id.home_text_running_games));
		assertEquals(0, prefs.getInt("keyleague", 3));

		// Pairs each control with the screen it must open. follow fails if a different screen
		// starts, or none does.
		Object[][] controls = {
				{R.id.home_button_multiplayer, NewGameActivity.class}, {R.id.home_image_about, AboutActivity.class},
				{R.id.home_image_profile, SettingsActivity.class}, {R.id.home_image_leaderboard, LeaderboardActivity.class},
				{R.id.home_text_running_games, RunningGamesActivity.class},
				{R.id.home_relative_new_challenges, InvitationsActivity.class},
				{R.id.home_relative_waiting_games, InvitationsActivity.class}};
		for (Object[] control : controls) {
			header.findViewById((Integer) control[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity opened = follow(home, (Class<Activity>) control[1]);
			// Only the waiting-games link passes tab 1, and the opened screen must select that
			// tab.
			if (control[0].equals(R.id.home_relative_waiting_games)) {
				assertEquals(1, opened.getIntent().getIntExtra("extra_initial_tab_position", 0));
				assertEquals(1, opened.getActionBar().getSelectedNavigationIndex());
			}
		}
		// Opening every screen leaves the stored login unchanged.
		assertTrue(prefs.getLong("keylogin", -1) == me);
	}
}

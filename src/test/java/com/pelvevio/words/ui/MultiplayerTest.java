/*
 * Tests two-player games end to end under Robolectric by driving the app's activities against the
 * harness's test server. Each test first creates the signed-in player and a second player, then
 * sets up games through direct server posts or through the screens. It waits on the main looper
 * for asynchronous loads and checks both the widgets and the server's stored game. The helpers
 * wrap the common steps: pairing two players into a running game, opening that game from the
 * running-games list, and answering the latest dialog.
 */
package com.pelvevio.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvevio.words.AppHarness;
import com.pelvevio.words.R;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.ui.activities.EndGameActivity;
import com.pelvevio.words.ui.activities.GameActivity;
import com.pelvevio.words.ui.activities.InvitationsActivity;
import com.pelvevio.words.ui.activities.NewGameActivity;
import com.pelvevio.words.ui.activities.RunningGamesActivity;
import com.pelvevio.words.ui.activities.SettingsActivity;
import com.pelvevio.words.utils.DatabaseHandler;
import com.pelvevio.words.utils.GamesManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MultiplayerTest extends AppHarness {

	/**
	 * Player ids returned by the harness; both stay zero until players() runs, so every test calls
	 * it first.
	 */
	private long me;
	private long bob;

	/**
	 * Signs in the local player before creating the second one, so the app's own login belongs to
	 * the first id.
	 */
	private void players() throws Exception {
		me = signIn("Ann");
		bob = newPlayer("Bob");
	}

	/**
	 * Reads a TextView's current text as a String so it can be compared with assertEquals.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a button on the most recent dialog, then drains the main looper so any work the click
	 * posts has finished before the next assertion.
	 */
	private static void answerDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A running game between Ann and the other player, whose turn it is not. */
	private void runningGame(long first, long second, String seed, String language) throws Exception {
		// The first post opens a waiting game whose history starts with the seed word. The second
		// post, with a different seed, pairs with it. The tests show the move then belongs to the
		// second player: with the local player second, the turn text reads as the local player's
		// turn.
		post("/game/new/", "player_id", first, "word_seed", seed, "language", language);
		post("/game/new/", "player_id", second, "word_seed", "other", "language", language);
	}

	/** GameActivity on the first of the running games, opened from RunningGamesActivity. */
	private GameActivity openRunningGame(int count) throws Exception {
		RunningGamesActivity running = start(RunningGamesActivity.class, new Intent());
		ListView list = running.findViewById(R.id.game_list);
		// The list fills asynchronously, so the test waits for the expected row count before
		// tapping row 0.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		clickItem(list, 0);
		GameActivity game = follow(running, GameActivity.class);
		// Returns only once the game screen has shown at least one played word and a non-empty
		// turn line, so callers can assert on both at once.
		waitUntil(() -> playedCount(game) > 0 && text(game, R.id.game_text_turn).length() > 0);
		return game;
	}

	@Test
	public void languageSpinnersStoreTheCodeAndTheSeedComesFromIt() throws Exception {
		players();
		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		Spinner spinner = newGame.findViewById(R.id.new_game_language);
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 1 of the language spinner is stored as the code "fr" under keylanguage, not as the
		// label.
		assertEquals("fr", prefs.getString("keylanguage", null));

		newGame.findViewById(R.id.game_new_button_random).performClick();
		// The new-game screen finishes itself once the server has created the random game.
		waitUntil(newGame::isFinishing);
		JSONObject game = get("/game/1/");
		assertEquals("fr", game.getString("language"));
		// The first history entry is the seed the app chose, and it must pass the local French
		// dictionary.
		assertTrue(DatabaseHandler.sharedInstance(newGame).checkWord(game.getJSONArray("history").getString(0), "fr"));

		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		Spinner profileSpinner = settings.findViewById(R.id.profile_spinner_language);
		// The profile spinner reads the same preference, so it opens on index 1; choosing index 0
		// writes "en" back.
		assertEquals(1, profileSpinner.getSelectedItemPosition());
		profileSpinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("en", prefs.getString("keylanguage", null));
	}

	@Test
	public void randomGameWaitsForAPartnerOrOpensAgainstTheOneWaiting() throws Exception {
		players();
		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		newGame.findViewById(R.id.game_new_button_random).performClick();
		waitUntil(newGame::isFinishing);
		assertEquals(newGame.getString(R.string.game_new_toast_random_success), ShadowToast.getTextOfLatestToast());
		// Loads game 1 from the local store, which the random request must have saved.
		Game waiting = Game.createFromId(newGame, 1);
		assertNotNull(waiting);
		assertEquals(1, get("/game/1/").getInt("status"));
		GameActivity waitingGame = start(GameActivity.class, new Intent().putExtra("extra_game", (Parcelable) waiting));
		assertEquals(newGame.getString(R.string.game_waiting_random), text(waitingGame, R.id.game_text_turn));

		// Swapping keylogin makes later screens act as the second player without a new sign-in.
		prefs.edit().putLong("keylogin", bob).commit();
		NewGameActivity bobsNewGame = start(NewGameActivity.class, new Intent());
		bobsNewGame.findViewById(R.id.game_new_button_random).performClick();
		waitUntil(bobsNewGame::isFinishing);
		GameActivity game = follow(bobsNewGame, GameActivity.class);
		// The action bar title names the opponent the second player was matched with.
		assertEquals("Against Ann", game.getActionBar().getTitle().toString());
		assertEquals(3, get("/game/1/").getInt("status"));
	}

	@Test
	public void challengeFriendWaitsForAnswerAndRefusalShowsAlert() throws Exception {
		players();
		// Friends are kept as three parallel lists, each entry prefixed by the separator. Row 0 is
		// the second player and row 1 is the local player's own id, which sets up a challenge that
		// fails.
		prefs.edit().putString("keyfriendsid", "@&\u00a7#" + bob + "@&\u00a7#" + me)
				.putString("keyfriendsnames", "@&\u00a7#Bob@&\u00a7#Ann")
				.putString("keyfriendsfacebookids", "@&\u00a7#null@&\u00a7#null").commit();
		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		ListView friends = newGame.findViewById(R.id.friends_list);
		waitUntil(() -> friends.getAdapter() != null);

		clickItem(friends, 0);
		// The neutral button confirms the challenge, which creates a waiting game on the server
		// with the friend as second_player.
		answerDialog(DialogInterface.BUTTON_NEUTRAL);
		waitUntil(() -> GamesManager.sharedInstance().getWaitingGames().size() == 1);
		assertEquals(newGame.getString(R.string.game_new_toast_challenge_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Bob", GamesManager.sharedInstance().getWaitingGames().get(0).opponent.name);
		assertEquals(bob, get("/game/1/").getJSONObject("second_player").getLong("id"));

		// Challenging the second row, the player's own id, must bring up the challenge-failed
		// alert and leave the waiting list at one game.
		clickItem(friends, 1);
		answerDialog(DialogInterface.BUTTON_NEUTRAL);
		waitUntil(() -> ShadowAlertDialog.getLatestDialog().isShowing()
				&& newGame.getString(R.string.game_new_alert_challenge_failed_title).equals(
						shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString()));
		assertEquals(1, GamesManager.sharedInstance().getWaitingGames().size());
	}

	@Test
	public void invitationsAcceptOpensTheGameDeclineRemovesItPullReloads() throws Exception {
		players();
		// Two challenges from the second player give two pending invitations, games 1 and 2.
		post("/game/challenge/", "player_id", bob, "friend_id", me, "language", "en");
		post("/game/challenge/", "player_id", bob, "friend_id", me, "language", "en");
		InvitationsActivity invitations = start(InvitationsActivity.class, new Intent());
		ListView list = invitations.findViewById(R.id.game_list);
		// The screen starts empty and only loads invitations after a pull-to-refresh.
		assertEquals(0, list.getAdapter().getCount());

		pull(invitations.findViewById(R.id.pulltorefresh_layout));
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Bob challenges you", rowText(list, 0, R.id.list_game_description));

		// Accepting with the neutral button removes the row, opens the game, and makes the server
		// draw a valid English first word.
		clickItem(list, 0);
		answerDialog(DialogInterface.BUTTON_NEUTRAL);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		GameActivity game = follow(invitations, GameActivity.class);
		assertEquals("Against Bob", game.getActionBar().getTitle().toString());
		JSONObject accepted = get("/game/1/");
		assertEquals(3, accepted.getInt("status"));
		assertTrue(DatabaseHandler.sharedInstance(game).checkWord(accepted.getJSONArray("history").getString(0), "en"));

		clickItem(list, 0);
		// Declining with the negative button removes the row, and the server then returns an empty
		// object for game 2.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals("{}", call("GET", "/game/2/", null));

		// Tab 1 lists waiting games; with none, its empty-list text is shown.
		invitations.getActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(invitations.getString(R.string.game_list_empty_waiting), text(invitations, R.id.game_list_empty));
	}

	@Test
	public void runningGamesListMyTurnFirstReloadOnPullAndOpenOnTap() throws Exception {
		players();
		long carol = newPlayer("Carol");
		runningGame(me, bob, "house", "en");
		runningGame(carol, me, "mouse", "en");
		RunningGamesActivity running = start(RunningGamesActivity.class, new Intent());
		ListView list = running.findViewById(R.id.game_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Game with Carol", rowText(list, 0, R.id.list_game_description));
		assertEquals("Game with Bob", rowText(list, 1, R.id.list_game_description));

		runningGame(bob, me, "horse", "en");
		pull(running.findViewById(R.id.pulltorefresh_layout));
		waitUntil(() -> list.getAdapter().getCount() == 3);

		clickItem(list, 1);
		GameActivity game = follow(running, GameActivity.class);
		assertEquals("Against Bob", game.getActionBar().getTitle().toString());
	}

	@Test
	public void turnRefreshesSubmitsTakesAnswerAndTimeOutForfeits() throws Exception {
		players();
		runningGame(bob, me, "abus\u00e9", "fr");
		GameActivity game = openRunningGame(1);
		assertEquals("abus\u00e9", played(game, 0));
		assertEquals(game.getString(R.string.game_turn_you), text(game, R.id.game_text_turn));

		// Replaces the letter at index 1, so the seed becomes the word asserted at history index
		// 1.
		play(game, 1, 'm');
		waitUntil(() -> playedCount(game) == 2);
		assertEquals("amus\u00e9", get("/game/1/").getJSONArray("history").getString(1));
		assertEquals("Bob is playing", text(game, R.id.game_text_turn));

		// The opponent's move is stored on the server first; the push then carries it to the open
		// screen, which shows the new word at index 0 and hands the turn back.
		post("/game/1/submit/", "player_id", bob, "valid", true, "word", "amur\u00e9");
		push("push_type", "1", "game_id", "1", "word", "amur\u00e9");
		assertEquals("amur\u00e9", played(game, 0));
		assertEquals(game.getString(R.string.game_turn_you), text(game, R.id.game_text_turn));

		// Advances the main looper clock by 21 seconds with no move made, which the game treats as
		// a timeout and ends as a loss with score 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		waitUntil(game::isFinishing);
		EndGameActivity end = follow(game, EndGameActivity.class);
		assertEquals(end.getString(R.string.end_game_lost), text(end, R.id.end_game_text_result));
		assertEquals("Score: 0", text(end, R.id.end_game_text_score));
		assertEquals("(-0)", text(end, R.id.end_game_text_score_change));
		assertEquals(4, get("/game/1/").getInt("status"));
	}

	@Test
	public void endGameAfterAWinShowsChangeAndFlipsTheBadge() throws Exception {
		players();
		runningGame(me, bob, "house", "en");
		GameActivity game = openRunningGame(1);
		assertEquals("Bob is playing", text(game, R.id.game_text_turn));

		post("/game/1/submit/", "player_id", bob, "valid", false, "word", "");
		push("push_type", "2", "game_id", "1", "score", "10", "score_change", "10", "player_name", "Bob");
		EndGameActivity end = follow(game, EndGameActivity.class);
		assertEquals(end.getString(R.string.end_game_won), text(end, R.id.end_game_text_result));
		assertEquals("Score: 10", text(end, R.id.end_game_text_score));
		assertEquals("(+10)", text(end, R.id.end_game_text_score_change));
		// Ten points set keyleague to 1, and the end screen then shows the big bronze badge as the
		// new league.
		waitUntil(() -> prefs.getInt("keyleague", 0) == 1);
		ImageView newBadge = end.findViewById(R.id.end_game_image_league_new);
		assertEquals(R.drawable.badge_big_bronze, shadowOf(newBadge.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backAndConfirmGivesUpAndTheEndSuggestsAWord() throws Exception {
		players();
		runningGame(bob, me, "house", "en");
		GameActivity game = openRunningGame(1);
		game.onBackPressed();
		answerDialog(DialogInterface.BUTTON_NEUTRAL);
		waitUntil(game::isFinishing);

		EndGameActivity end = follow(game, EndGameActivity.class);
		assertEquals(end.getString(R.string.end_game_lost), text(end, R.id.end_game_text_result));
		assertTrue(text(end, R.id.end_game_text_suggestion).startsWith("You could have played "));
		assertEquals(View.GONE, end.findViewById(R.id.end_game_button_continue).getVisibility());
		assertEquals(1, get("/player/" + bob + "/").getInt("victories"));
		assertFalse(GamesManager.sharedInstance().getRunningGames().isEmpty());
	}
}

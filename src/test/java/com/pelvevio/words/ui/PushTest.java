/*
 * Tests how the app reacts to incoming push messages and connectivity broadcasts. With the home
 * screen open, each push updates the games manager's lists and shows an in-app banner, and tapping
 * the banner opens the matching screen. With no screen open, a push becomes a system notification
 * that opens the start screen. The last test sends connectivity broadcasts and checks that the
 * new-game and running-games screens switch between online and offline states.
 */
package com.pelvevio.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevio.words.AppHarness;
import com.pelvevio.words.R;
import com.pelvevio.words.ui.activities.EndGameActivity;
import com.pelvevio.words.ui.activities.GameActivity;
import com.pelvevio.words.ui.activities.NewGameActivity;
import com.pelvevio.words.ui.activities.RunningGamesActivity;
import com.pelvevio.words.ui.activities.StartActivity;
import com.pelvevio.words.utils.GamesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppHarness {

	private long me;
	private long bob;
	/**
	 * Home screen that home() opens; banner() and tapBanner() read from it, so home() must run
	 * first.
	 */
	private StartActivity mHome;

	/** Signed in, with the games of the server loaded by the home screen. */
	private void home() throws Exception {
		mHome = start(StartActivity.class, new Intent());
		ListView list = mHome.findViewById(R.id.home_list);
		// && binds tighter than ||, so the wait also ends as soon as waiting games have loaded,
		// even if the list has no rows yet.
		waitUntil(() -> list.getChildCount() > 0 && !GamesManager.sharedInstance().getRunningGames().isEmpty()
				|| !GamesManager.sharedInstance().getWaitingGames().isEmpty());
	}

	private void players() throws Exception {
		me = signIn("Ann");
		bob = newPlayer("Bob");
	}

	private String banner() {
		return ((TextView) mHome.findViewById(R.id.inapp_text_message)).getText().toString();
	}

	/**
	 * The click goes to the banner's parent view, not to the text view itself.
	 */
	private void tapBanner() {
		((View) mHome.findViewById(R.id.inapp_text_message).getParent()).performClick();
	}

	@Test
	public void joinAndAnswerMoveTheGameAndTheirBannersOpenIt() throws Exception {
		players();
		post("/game/new/", "player_id", me, "word_seed", "house", "language", "en");
		home();
		post("/game/new/", "player_id", bob, "word_seed", "mouse", "language", "en");

		push("push_type", "0", "game_id", "1", "player_id", "" + bob, "player_name", "Bob");
		assertEquals("Bob joined your game", banner());
		assertEquals("Bob", GamesManager.sharedInstance().getRunningGames().get(0).opponent.name);
		assertTrue(GamesManager.sharedInstance().getWaitingGames().isEmpty());

		post("/game/1/submit/", "player_id", bob, "valid", true, "word", "horse");
		push("push_type", "1", "game_id", "1", "word", "horse");
		assertEquals(mHome.getString(R.string.push_alert_opponent_anwered_message), banner());
		assertEquals("horse", GamesManager.sharedInstance().getRunningGames().get(0).history.get(0));
		tapBanner();
		GameActivity game = follow(mHome, GameActivity.class);
		waitUntil(() -> playedCount(game) == 2);
		assertEquals("horse", played(game, 0));
	}

	@Test
	public void youWonBannerOpensTheEndScreen() throws Exception {
		players();
		post("/game/new/", "player_id", bob, "word_seed", "house", "language", "en");
		post("/game/new/", "player_id", me, "word_seed", "mouse", "language", "en");
		home();
		push("push_type", "2", "game_id", "1", "score", "10", "score_change", "10", "player_name", "Bob");
		assertEquals("You won against Bob", banner());
		assertEquals(1, GamesManager.sharedInstance().getFinishedGames().size());

		tapBanner();
		EndGameActivity end = follow(mHome, EndGameActivity.class);
		assertEquals("(+10)", ((TextView) end.findViewById(R.id.end_game_text_score_change)).getText().toString());
	}

	@Test
	public void challengeReceivedBannerAcceptsTheChallenge() throws Exception {
		players();
		// The local player's own waiting game lets home() finish; the challenge sent afterwards is
		// game 2.
		post("/game/new/", "player_id", me, "word_seed", "house", "language", "en");
		home();
		post("/game/challenge/", "player_id", bob, "friend_id", me, "language", "en");
		push("push_type", "3", "game_id", "2", "player_id", "" + bob, "player_name", "Bob", "language", "en");
		assertEquals("Bob challenges you", banner());
		assertEquals(1, GamesManager.sharedInstance().getInvitations().size());

		// Tapping the challenge banner accepts it: the invitation leaves the list, the server
		// status changes, and the game opens with one word.
		tapBanner();
		waitUntil(() -> GamesManager.sharedInstance().getInvitations().isEmpty());
		GameActivity game = follow(mHome, GameActivity.class);
		assertEquals(3, get("/game/2/").getInt("status"));
		waitUntil(() -> playedCount(game) == 1);
	}

	@Test
	public void acceptedBannerOpensTheGameAndDeclinedOnlyCloses() throws Exception {
		players();
		post("/game/challenge/", "player_id", me, "friend_id", bob, "language", "en");
		post("/game/challenge/", "player_id", me, "friend_id", bob, "language", "en");
		home();
		post("/game/challenge/accept/1/", "player_id", bob, "word_seed", "house");
		post("/game/challenge/decline/2/", "player_id", bob);

		// A push of type 5 drops the declined game, leaving one waiting game. Tapping that banner
		// removes the banner view and starts no activity.
		push("push_type", "5", "game_id", "2", "player_id", "" + bob, "player_name", "Bob");
		assertEquals("Bob declined your challenge", banner());
		assertEquals(1, GamesManager.sharedInstance().getWaitingGames().size());
		tapBanner();
		assertNull(mHome.findViewById(R.id.inapp_text_message));
		assertNull(shadowOf(mHome).getNextStartedActivity());

		// A push of type 4 moves the accepted game to the running list. Tapping its banner opens
		// the game with the accepted seed as its only word.
		push("push_type", "4", "game_id", "1", "player_id", "" + bob, "player_name", "Bob", "language", "en");
		assertEquals("Bob accepted your challenge", banner());
		assertEquals(1, GamesManager.sharedInstance().getRunningGames().size());
		assertTrue(GamesManager.sharedInstance().getWaitingGames().isEmpty());
		tapBanner();
		GameActivity game = follow(mHome, GameActivity.class);
		waitUntil(() -> playedCount(game) == 1);
		assertEquals("house", played(game, 0));
	}

	@Test
	public void withNoScreenInFrontANotificationOpensStart() throws Exception {
		players();
		push("push_type", "3", "game_id", "1", "player_id", "" + bob, "player_name", "Bob", "language", "en");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(3);
		assertEquals("Bob challenges you", shadowOf(notification).getContentText().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(GamesManager.sharedInstance().getInvitations().isEmpty());

		push("push_type", "5", "game_id", "2", "player_id", "" + bob, "player_name", "Bob");
		assertEquals("Bob declined your challenge", shadowOf(shadowOf(manager).getNotification(5)).getContentText().toString());
		// The second notification has its own id, so the first one's pending intent must stay
		// usable.
		assertFalse("the earlier notification still opens", shadowOf(notification.contentIntent).isCanceled());
	}

	@Test
	public void connectivityBroadcastDrivesRandomButtonAndNoNetworkText() throws Exception {
		players();
		NewGameActivity newGame = start(NewGameActivity.class, new Intent());
		View random = newGame.findViewById(R.id.game_new_button_random);
		assertTrue(random.isEnabled());
		Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		RuntimeEnvironment.getApplication().sendBroadcast(lost);
		waitUntil(() -> !random.isEnabled());

		RunningGamesActivity running = start(RunningGamesActivity.class, new Intent());
		RuntimeEnvironment.getApplication().sendBroadcast(lost);
		pull(running.findViewById(R.id.pulltorefresh_layout));
		waitUntil(() -> running.findViewById(R.id.game_list_no_network).getVisibility() == View.VISIBLE);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(random::isEnabled);
	}
}

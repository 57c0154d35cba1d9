/*
 * Checks how GamesManager sorts games into its four lists: invitations, waiting, running and
 * finished. The first test builds games on the server with posts and lets updateGames fetch them
 * for one player. The second calls the push-driven and answer-driven methods on a fresh manager
 * and follows each game between the lists. ids reduces a list to its game ids so the orders can be
 * compared.
 */
package com.pelvevio.words.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvevio.words.AppHarness;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.ui.activities.AboutActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GamesManagerTest extends AppHarness {

	private static List<Long> ids(List<Game> games) {
		List<Long> ids = new ArrayList<>();
		for (Game game : games) {
			ids.add(game.id);
		}
		return ids;
	}

	@Test
	public void updateGamesSortsThePlayersGamesIntoTheFourLists() throws Exception {
		long me = newPlayer("Ann");
		long bob = newPlayer("Bob");
		// By the stub server's rules these posts give game 1, Bob's challenge to Ann, as her
		// invitation, and game 2, her challenge to Bob, as waiting. Games 3, 4 and 5 are random
		// games, each joined by the other player's next post, so they run. Bob's invalid submit in
		// game 5, where Ann counts as last mover, then ends it with Bob as loser.
		post("/game/challenge/", "player_id", bob, "friend_id", me, "language", "en");
		post("/game/challenge/", "player_id", me, "friend_id", bob, "language", "en");
		post("/game/new/", "player_id", me, "word_seed", "house", "language", "en");
		post("/game/new/", "player_id", bob, "word_seed", "mouse", "language", "en");
		post("/game/new/", "player_id", bob, "word_seed", "horse", "language", "en");
		post("/game/new/", "player_id", me, "word_seed", "other", "language", "en");
		post("/game/new/", "player_id", me, "word_seed", "hoist", "language", "en");
		post("/game/new/", "player_id", bob, "word_seed", "other", "language", "en");
		post("/game/5/submit/", "player_id", bob, "valid", false, "word", "");

		GamesManager manager = GamesManager.sharedInstance();
		boolean[] done = {false};
		// updateGames answers through the callback, so the test waits on the flag; onFailure
		// leaves the flag unset.
		manager.updateGames(new Callback<Boolean>() {
			public void onSuccess(Boolean result) {
				done[0] = true;
			}

			public void onFailure(Exception e) {
			}
		}, me, new android.os.Handler());
		waitUntil(() -> done[0]);

		assertEquals(List.of(1L), ids(manager.getInvitations()));
		assertEquals(List.of(2L), ids(manager.getWaitingGames()));
		// Running games are expected with the higher id first.
		assertEquals(List.of(4L, 3L), ids(manager.getRunningGames()));
		assertEquals(List.of(5L), ids(manager.getFinishedGames()));
		assertEquals("Bob", manager.getRunningGameAtPosition(0).opponent.name);
		// Only two games run, so position 2 is past the end and must give null.
		assertNull(manager.getRunningGameAtPosition(2));
	}

	@Test
	public void pushAndAnswerMovesTakeGamesBetweenLists() {
		GamesManager manager = new GamesManager();
		manager.addInvitation(1, new Player(2, "Bob"), "en");
		manager.addInvitation(2, new Player(2, "Bob"), "en");
		for (long id = 3; id <= 6; id++) {
			manager.challenge(new Game(id, 1, "en", false));
		}
		// A second challenge with an id already waiting must not add a duplicate.
		manager.challenge(new Game(3, 1, "en", false));
		assertEquals(List.of(3L, 4L, 5L, 6L), ids(manager.getWaitingGames()));

		manager.acceptChallenge(1);
		manager.declineChallenge(2);
		manager.challengeAccepted(3);
		manager.challengeDeclined(4);
		// updateGame needs a Context, hence the started activity. It must move game 5 to running
		// with Carol as opponent, which Game.createFromId later reads back.
		manager.updateGame(start(AboutActivity.class, new Intent()), 5, new Player(7, "Carol"), 3);
		manager.wonGame(3);
		// An unknown id must change no list.
		manager.wonGame(99);

		assertTrue(manager.getInvitations().isEmpty());
		assertEquals(List.of(6L), ids(manager.getWaitingGames()));
		assertEquals(List.of(1L, 5L), ids(manager.getRunningGames()));
		assertEquals(List.of(3L), ids(manager.getFinishedGames()));
		assertEquals(4, manager.getFinishedGames().get(0).status);
		assertEquals("Carol", Game.createFromId(RuntimeEnvironment.getApplication(), 5).opponent.name);

		// Game 5 is second in the running list. With "house" in it, the new answer "horse" must go
		// in front, newest first.
		manager.getRunningGames().get(1).history.add("house");
		manager.addedAnswerToGame(5, "horse");
		assertEquals(List.of("horse", "house"), manager.getGameForId(5).history);
	}
}

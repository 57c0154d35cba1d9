/*
 * Checks that a Game built from the server's JSON is correct as seen by either player, and that
 * parcelling or saving it keeps its fields.
 */
package com.pelvevio.words.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private static JSONObject player(long id, String name) throws Exception {
		// Every player gets score 10 and league 1, which the opponent score check relies on.
		return new JSONObject().put("id", id).put("name", name).put("score", 10).put("league", 1);
	}

	@Test
	public void gameFromServerJsonTakesOpponentTurnAndNewestFirstHistory() throws Exception {
		JSONObject json = new JSONObject().put("id", 5).put("status", 3).put("language", "fr")
				.put("history", new org.json.JSONArray(Arrays.asList("house", "horse", "morse")))
				.put("first_player", player(1, "Ann")).put("second_player", player(2, "Bob")).put("last_player_id", 1);

		// Player 1 played last, so it is not their turn. The history arrives oldest first and is
		// stored reversed.
		Game asFirst = new Game(json, 1);
		assertEquals("Bob", asFirst.opponent.name);
		assertFalse(asFirst.isMyTurn);
		assertEquals(Arrays.asList("morse", "horse", "house"), asFirst.history);
		assertEquals("fr", asFirst.languageCode);

		// As player 2, the opponent is the first player, and last_player_id 1 makes it this side's
		// turn.
		Game asSecond = new Game(json, 2);
		assertEquals("Ann", asSecond.opponent.name);
		assertEquals(10, asSecond.opponent.score);
		assertTrue(asSecond.isMyTurn);

		json.remove("second_player");
		// With no second player there is no opponent yet, so opponent is null and construction
		// still succeeds.
		assertNull(new Game(json, 1).opponent);

		// With status 4, the winner and loser score changes must be read from the JSON.
		json.put("status", 4).put("winner_score_change", 10).put("loser_score_change", -7);
		Game finished = new Game(json, 2);
		assertEquals(10, finished.winnerScoreChange);
		assertEquals(-7, finished.loserScoreChange);
	}

	@Test
	public void parcelAndSavedCopyKeepTheGame() {
		Game game = new Game(8, 3, "en", true);
		game.opponent = new Player(2, "Bob");
		game.history.add("house");
		game.history.add("horse");
		game.winnerScoreChange = 10;
		game.loserScoreChange = -10;

		Parcel parcel = Parcel.obtain();
		game.writeToParcel(parcel, 0);
		// Writing leaves the parcel positioned at its end, so rewinding to 0 lets the creator read
		// the fields back in order.
		parcel.setDataPosition(0);
		Game unparcelled = Game.CREATOR.createFromParcel(parcel);

		game.save(RuntimeEnvironment.getApplication());
		Game saved = Game.createFromId(RuntimeEnvironment.getApplication(), 8);
		for (Game copy : new Game[] {unparcelled, saved}) {
			assertEquals(8, copy.id);
			assertEquals(3, copy.status);
			assertEquals("en", copy.languageCode);
			assertTrue(copy.isMyTurn);
			assertEquals("Bob", copy.opponent.name);
			assertEquals(game.history, copy.history);
			assertEquals(-10, copy.loserScoreChange);
		}
		// Id 9 was never saved, so the lookup returns null.
		assertNull(Game.createFromId(RuntimeEnvironment.getApplication(), 9));
	}
}

/*
 * Checks DatabaseHandler's English word data through the shared instance, which openDatabase opens
 * before each test with an AboutActivity as context. The tests cover the seed choice, the
 * computer's answer (put at the front of a game's history), and the one-letter rule of
 * Word.isEquivalentToWord that the answer relies on.
 */
package com.pelvevio.words.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvevio.words.AppHarness;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Word;
import com.pelvevio.words.ui.activities.AboutActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DatabaseHandlerTest extends AppHarness {

	private DatabaseHandler mDatabase;

	@Before
	public void openDatabase() {
		mDatabase = DatabaseHandler.sharedInstance(start(AboutActivity.class, new Intent()));
	}

	@Test
	public void seedIsAWordWithMoreThanNinePossibilities() {
		String seed = mDatabase.generateSeed("en");
		// Looks the seed up in the full list to read its possibilities count; a seed missing from
		// the list fails below.
		for (Word word : mDatabase.getAllWords("en")) {
			if (word.name.equals(seed)) {
				assertTrue(word.possibilities > 9);
				return;
			}
		}
		throw new AssertionError(seed + " is not in the list");
	}

	@Test
	public void answerIsAnUnplayedWordOneLetterAwayPutFirst() {
		// History is kept newest first, so "house" is the word to answer. The new word goes in at
		// index 0, pushing "house" to 1 and "horse" to 2. It must not be "horse", which was
		// already played.
		Game game = new Game(0, 3, "en", true);
		game.history.add("house");
		game.history.add("horse");
		assertTrue(mDatabase.generateAnswer(game));
		assertEquals(3, game.history.size());
		assertEquals("house", game.history.get(1));
		assertTrue(new Word(0, game.history.get(0), 0).isEquivalentToWord("house"));
		assertTrue(mDatabase.checkWord(game.history.get(0), "en"));
		assertFalse(game.history.get(0).equals("horse"));
	}

	@Test
	public void noAnswerForAnEmptyHistoryOrWhenEveryNeighbourWasPlayed() {
		Game game = new Game(0, 3, "en", true);
		// With an empty history there is nothing to answer, so generateAnswer returns false.
		assertFalse(mDatabase.generateAnswer(game));

		List<String> history = new ArrayList<>();
		history.add("house");
		// Gathers every English word one letter away from "house", so no unplayed neighbour is
		// left. The history must then come back unchanged.
		for (String word : mDatabase.getAllStringWords("en")) {
			if (new Word(0, word, 0).isEquivalentToWord("house")) {
				history.add(word);
			}
		}
		game.history = history;
		assertFalse(mDatabase.generateAnswer(game));
		assertEquals(history, game.history);
	}

	@Test
	public void equivalentWordsDifferInExactlyOnePosition() {
		Word word = new Word(0, "house", 0);
		// "horse" differs from "house" only at index 2. "house" itself differs nowhere, "morse"
		// differs in two places, and "houses" has another length.
		assertTrue(word.isEquivalentToWord("horse"));
		assertFalse(word.isEquivalentToWord("house"));
		assertFalse(word.isEquivalentToWord("morse"));
		assertFalse(word.isEquivalentToWord("houses"));
	}
}

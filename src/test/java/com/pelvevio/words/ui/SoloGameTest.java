/*
 * Drives solo mode end to end through the activities. startSoloGame signs in, waits for the home
 * list to fill, taps the first row's solo button and keeps the GameActivity it leads to in mGame,
 * which every test but the last needs before it plays. The tests then check the word history, the
 * toasts for rejected words, the end on time-out and how the solo record in preferences is kept.
 * Each history check expects the newest word at index 0.
 */
package com.pelvevio.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevio.words.AppHarness;
import com.pelvevio.words.R;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Word;
import com.pelvevio.words.ui.activities.EndGameActivity;
import com.pelvevio.words.ui.activities.GameActivity;
import com.pelvevio.words.ui.activities.StartActivity;
import com.pelvevio.words.utils.DatabaseHandler;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SoloGameTest extends AppHarness {

	private GameActivity mGame;

	private GameActivity startSoloGame() throws Exception {
		signIn("solo");
		StartActivity home = start(StartActivity.class, new Intent());
		ListView homeList = home.findViewById(R.id.home_list);
		// The list fills asynchronously, so getChildAt(0) would give null and the click would
		// throw if it ran before a row exists.
		waitUntil(() -> homeList.getChildCount() > 0);
		homeList.getChildAt(0).findViewById(R.id.home_button_solo).performClick();
		mGame = follow(home, GameActivity.class);
		return mGame;
	}

	@Test
	public void validWordGoesIntoHistoryAndComputerAnswers() throws Exception {
		startSoloGame();
		// Right after the start the history holds only the seed, so index 0 is the seed word.
		String seed = played(mGame, 0);
		assertTrue(DatabaseHandler.sharedInstance(mGame).checkWord(seed, "en"));

		String mine = playValidWord(mGame);

		// The computer answers asynchronously. The three words are expected newest first: its
		// answer at 0, my word at 1 and the seed at 2.
		waitUntil(() -> playedCount(mGame) == 3);
		assertEquals(mine, played(mGame, 1));
		assertEquals(seed, played(mGame, 2));
		// The answer must differ from my word in exactly one letter and be in the English word
		// list.
		assertTrue(new Word(0, played(mGame, 0), 0).isEquivalentToWord(mine));
		assertTrue(DatabaseHandler.sharedInstance(mGame).checkWord(played(mGame, 0), "en"));
	}

	@Test
	public void wrongWordsGiveTheirToast() throws Exception {
		startSoloGame();
		String seed = played(mGame, 0);

		// Finds the first letter from 'a' up that makes no word when put in place of the seed's
		// first letter. For the seed "house", "aouse" is no word, so 'a' is used. If the seed
		// starts with 'a', then 'a' rebuilds the seed itself, which checks as a word, so the loop
		// moves on.
		char wrong = 'a';
		while (DatabaseHandler.sharedInstance(mGame).checkWord(wrong + seed.substring(1), "en")) {
			wrong++;
		}
		play(mGame, 0, wrong);
		assertEquals(mGame.getString(R.string.game_toast_invalid_word), ShadowToast.getTextOfLatestToast());
		// Putting back the letter already there leaves the word unchanged, which must give the
		// change-letter toast rather than the invalid-word one.
		play(mGame, 0, seed.charAt(0));
		assertEquals(mGame.getString(R.string.game_toast_change_letter), ShadowToast.getTextOfLatestToast());

		String mine = playValidWord(mGame);
		waitUntil(() -> playedCount(mGame) == 3);
		String computer = played(mGame, 0);
		// The computer's word differs from mine in one position, so putting my letter there
		// rebuilds my word, which is already in the history. The count staying at 3 shows nothing
		// was added.
		play(mGame, firstDifference(computer, mine), mine.charAt(firstDifference(computer, mine)));
		assertEquals(mGame.getString(R.string.game_toast_exists_in_history), ShadowToast.getTextOfLatestToast());
		assertEquals(3, playedCount(mGame));
	}

	@Test
	public void timeOutEndsWithScoreRecordSuggestionAndContinue() throws Exception {
		startSoloGame();
		// Advances the main looper's clock by 21 seconds with no move played, which the test
		// expects to run out the turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

		EndGameActivity end = follow(mGame, EndGameActivity.class);
		// Only the seed was on the board, and the expected score for that game is 1, which also
		// becomes the stored solo record.
		assertEquals(end.getString(R.string.end_game_score_solo, 1), ((TextView) end.findViewById(R.id.end_game_text_score)).getText().toString());
		assertEquals(1, prefs.getInt("keysolomoderecord", 0));
		String suggestion = ((TextView) end.findViewById(R.id.end_game_text_suggestion)).getText().toString();
		assertTrue(suggestion, suggestion.startsWith("You could have played "));

		// Continue must start a new GameActivity with the solo flag set.
		end.findViewById(R.id.end_game_button_continue).performClick();
		Intent next = shadowOf(end).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("extra_solo_mode", false));
	}

	@Test
	public void lowerSoloScoreKeepsTheRecord() {
		// commit writes synchronously, so the record of 5 is in place before EndGameActivity reads
		// it. The lower score of 3 must not overwrite it.
		prefs.edit().putInt("keysolomoderecord", 5).commit();
		Game game = new Game(0, 3, "en", true);
		game.history.add("house");
		start(EndGameActivity.class, new Intent().putExtra("extra_game", (Parcelable) game)
				.putExtra("extra_score", 3).putExtra("extra_solo_mode", true));
		assertEquals(5, prefs.getInt("keysolomoderecord", 0));
	}
}

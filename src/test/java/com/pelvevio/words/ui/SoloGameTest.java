package com.pelvevio.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevio.words.AppHarness;
import com.pelvevio.words.R;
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
		waitUntil(() -> homeList.getChildCount() > 0);
		homeList.getChildAt(0).findViewById(R.id.home_button_solo).performClick();
		mGame = follow(home, GameActivity.class);
		return mGame;
	}

	private ListView history() {
		return mGame.findViewById(R.id.game_list_history);
	}

	private String played(int index) {
		return (String) history().getAdapter().getItem(index);
	}

	/** Taps the letter at the position, types the new one and submits. */
	private void play(int position, char letter) {
		clickItem((GridView) mGame.findViewById(R.id.game_grid_answer), position);
		((TextView) mGame.findViewById(R.id.game_edit_answer)).setText(String.valueOf(letter));
		shadowOf(Looper.getMainLooper()).idle();
		mGame.findViewById(R.id.game_button_submit).performClick();
	}

	/** Plays a word of the list one letter away from the current one; returns it. */
	private String playValidWord() {
		String current = played(0);
		for (String word : DatabaseHandler.sharedInstance(mGame).getAllStringWords("en")) {
			if (new Word(0, word, 0).isEquivalentToWord(current)) {
				int position = 0;
				while (word.charAt(position) == current.charAt(position)) {
					position++;
				}
				play(position, word.charAt(position));
				return word;
			}
		}
		throw new AssertionError("no word next to " + current);
	}

	@Test
	public void validWordGoesIntoHistoryAndComputerAnswers() throws Exception {
		startSoloGame();
		String seed = played(0);
		assertTrue(DatabaseHandler.sharedInstance(mGame).checkWord(seed, "en"));

		String mine = playValidWord();

		waitUntil(() -> history().getAdapter().getCount() == 3);
		assertEquals(mine, played(1));
		assertEquals(seed, played(2));
		assertTrue(new Word(0, played(0), 0).isEquivalentToWord(mine));
		assertTrue(DatabaseHandler.sharedInstance(mGame).checkWord(played(0), "en"));
	}

	@Test
	public void wrongWordsGiveTheirToast() throws Exception {
		startSoloGame();
		String seed = played(0);

		play(0, 'q' == seed.charAt(0) ? 'x' : 'q');
		if (!DatabaseHandler.sharedInstance(mGame).checkWord("q" + seed.substring(1), "en")) {
			assertEquals(mGame.getString(R.string.game_toast_invalid_word), ShadowToast.getTextOfLatestToast());
		}
		play(0, seed.charAt(0));
		assertEquals(mGame.getString(R.string.game_toast_change_letter), ShadowToast.getTextOfLatestToast());

		String mine = playValidWord();
		waitUntil(() -> history().getAdapter().getCount() == 3);
		String computer = played(0);
		int position = 0;
		while (computer.charAt(position) == mine.charAt(position)) {
			position++;
		}
		play(position, mine.charAt(position));
		assertEquals(mGame.getString(R.string.game_toast_exists_in_history), ShadowToast.getTextOfLatestToast());
		assertEquals(3, history().getAdapter().getCount());
	}

	@Test
	public void timeOutEndsWithScoreRecordSuggestionAndContinue() throws Exception {
		startSoloGame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

		EndGameActivity end = follow(mGame, EndGameActivity.class);
		assertEquals(end.getString(R.string.end_game_score_solo, 1), ((TextView) end.findViewById(R.id.end_game_text_score)).getText().toString());
		assertEquals(1, prefs.getInt("keysolomoderecord", 0));
		String suggestion = ((TextView) end.findViewById(R.id.end_game_text_suggestion)).getText().toString();
		assertTrue(suggestion, suggestion.startsWith("You could have played "));

		end.findViewById(R.id.end_game_button_continue).performClick();
		Intent next = shadowOf(end).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("extra_solo_mode", false));
	}
}

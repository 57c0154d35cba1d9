/*
 * Checks a friend row: the league badge, the player set as the row tag, and the capital letter
 * with its colour.
 */
package com.pelvevio.words.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.ui.activities.AboutActivity;
import com.pelvevio.words.ui.adapters.FriendListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListAdapterTest {

	@Test
	public void rowsShowTheLeagueBadgeAndAnInitialColouredByItsLetter() {
		String[] names = {"anna", "Anna", "bob", "Cid", ""};
		int[] badges = {R.drawable.badge_small_blank, R.drawable.badge_small_bronze, R.drawable.badge_small_silver,
				R.drawable.badge_small_gold, R.drawable.badge_small_diamond};
		List<Player> players = new ArrayList<>();
		for (int league = 0; league < names.length; league++) {
			Player player = new Player(league + 1, names[league]);
			// Each player's league equals its index, so row i must show badges[i], from 0 blank
			// through 4 diamond.
			player.league = league;
			players.add(player);
		}
		// AboutActivity serves only as a host for inflating the rows.
		FriendListAdapter adapter = new FriendListAdapter(Robolectric.buildActivity(AboutActivity.class).setup().get(), players);

		View[] rows = new View[names.length];
		for (int i = 0; i < names.length; i++) {
			rows[i] = adapter.getView(i, null, null);
			ImageView badge = rows[i].findViewById(R.id.list_friend_league_image);
			assertEquals(badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
			assertEquals(players.get(i), rows[i].getTag());
		}
		assertEquals("A", initial(rows[1]).getText().toString());
		// anna and Anna share a colour while bob's differs, so here the colour follows the letter
		// regardless of case.
		assertEquals(colour(rows[0]), colour(rows[1]));
		assertNotEquals(colour(rows[0]), colour(rows[2]));
		assertEquals("", initial(rows[4]).getText().toString());
		// The empty name gives no letter and no background, which is why colour is never read for
		// this row.
		assertNull(initial(rows[4]).getBackground());
	}

	private static TextView initial(View row) {
		return row.findViewById(R.id.list_friend_text_capital);
	}

	/**
	 * Assumes a ColorDrawable background, so only rows that have a letter can be passed.
	 */
	private static int colour(View row) {
		return ((ColorDrawable) initial(row).getBackground()).getColor();
	}
}

/*
 * Lets the player look up other players by name and returns the chosen one to the calling
 * activity. A search starts from the search icon or the keyboard's Done action, hides the keyboard
 * and sends the name to ServerUtils. The JSON array in the reply is turned into Player objects,
 * which are shown through FriendListAdapter. A reply with no players, or one that fails to parse,
 * shows the no-player text instead. Tapping a row finishes the activity with RESULT_OK and the
 * Player under EXTRA_PLAYER.
 */
package com.pelvevio.words.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.models.ServerResponse;
import com.pelvevio.words.ui.adapters.FriendListAdapter;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static Logger logger = Logger.getLogger(SearchFriendActivity.class);

	/**
	 * Intent extra key under which onItemClick returns the chosen Player as a Parcelable.
	 */
	public static final String EXTRA_PLAYER = "extra_player";

	private EditText mSearchEditText;
	private ImageView mSearchButton;
	private RelativeLayout mResultsRelativeLayout;
	private TextView mNoPlayerTextView;
	private ListView mListView;

	private FriendListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);

		mSearchEditText = (EditText) findViewById(R.id.search_friend_edit);
		mSearchButton = (ImageView) findViewById(R.id.search_friend_button);
		mResultsRelativeLayout = (RelativeLayout) findViewById(R.id.search_friend_relative_list);
		mListView = (ListView) findViewById(R.id.search_friend_list);
		mNoPlayerTextView = (TextView) findViewById(R.id.search_friend_no_player);
		
		mSearchButton.setClickable(true);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchPlayer();
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action starts a search. Returning false for any other action
				// leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					searchPlayer();
					handled = true;
				}
				return handled;
			}
		});

		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_friend, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void searchPlayer() {
		// The progress dialog is shown before the empty-input check, so that early return must
		// hide it again.
		showProgressDialog(true);

		String friendName = mSearchEditText.getText().toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);
		// An empty field sends no request and leaves the previous results on screen.
		if (friendName.length() == 0) {
			hideProgressDialog();
			return;
		}
		ServerUtils.sharedInstance().searchPlayer(friendName, new com.pelvevio.words.interfaces.Callback<ServerResponse>() {

			@Override
			public void onSuccess(ServerResponse result) {
				// The query field is cleared only once a reply arrives, before the reply is
				// parsed.
				mSearchEditText.setText("");
				hideProgressDialog();

				try {
				    List<Player> players = new ArrayList<Player>();
				    JSONArray jsonArrayResult = new JSONArray(result.rawResponse);
				    for(int i = 0; i < jsonArrayResult.length(); i++) {
				        logger.v("i: " + i);
				        final JSONObject jsonResult = jsonArrayResult.getJSONObject(i);
				        // id, name, score and league are required. A missing one throws, and the
				        // catch below switches to the no-player view even if earlier elements
				        // parsed. facebook_id is optional.
				        final long playerId = jsonResult.getLong("id");
	                    final String playerName = jsonResult.getString("name");
	                    final int score = jsonResult.getInt("score");
	                    final int league = jsonResult.getInt("league");
	                    Player player = new Player(playerId, playerName);
	                    player.score = score;
	                    player.league = league;
	                    if (jsonResult.has("facebook_id")) {
	                        player.facebookId = jsonResult.getString("facebook_id");
	                    }
	                    players.add(player);

	                    // The adapter is rebuilt with the players parsed so far on each pass, so
	                    // after the last element it holds all of them.
	                    mAdapter = new FriendListAdapter(SearchFriendActivity.this, players);
	                    mListView.setAdapter(mAdapter);

	                    mNoPlayerTextView.setVisibility(View.GONE);
	                    mListView.setVisibility(View.VISIBLE);
	                    mResultsRelativeLayout.setVisibility(View.VISIBLE);
				    }
				    // An empty array shows the no-player text too, in place of earlier results.
				    if (players.isEmpty()) {
				        throw new JSONException("No player found");
				    }
				} catch (JSONException e) {
					// Also reached when the reply is not a JSON array at all.
					mNoPlayerTextView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mResultsRelativeLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Exception e) {
				// A failed request only closes the progress dialog. The query text and any earlier
				// result views stay as they were.
				hideProgressDialog();
			}
		}, mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row view's tag must hold the Player. It is returned as the result, and then the
		// activity closes.
		Player clickedPlayer = (Player) view.getTag();
		Intent data = new Intent();
		data.putExtra(SearchFriendActivity.EXTRA_PLAYER, (Parcelable) clickedPlayer); 
		setResult(RESULT_OK, data);
		finish();
	}
}

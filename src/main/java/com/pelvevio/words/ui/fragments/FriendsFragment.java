/*
 * Shows the player's friends. The list is kept in shared preferences as three parallel
 * separator-joined strings: ids, names and Facebook ids. onActivityCreated loads those strings
 * into mFriends and wires the Facebook and search controls. If a Facebook session is open, it
 * first merges Facebook friends who use the app; otherwise it goes straight to getFriendsDetail.
 * getFriendsDetail asks the server about every friend with a positive id, replaces mFriends with
 * the reply, saves it and builds the adapter. Players picked in SearchFriendActivity come back
 * through onActivityResult and are appended and saved.
 */
package com.pelvevio.words.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.models.ServerResponse;
import com.pelvevio.words.ui.activities.SearchFriendActivity;
import com.pelvevio.words.ui.adapters.FriendListAdapter;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.FacebookManager;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseFragment {

	public static final String EXTRA_HEADER = "extra_header";
	private Logger logger = Logger.getLogger(FriendsFragment.class);

	private View mRoot;
	private ListView mListView;
	private Button mFacebookButton;
	private ImageView mSearchImageView;
	private TextView mHeaderTextView;
	private ProgressBar mEmptyProgressBar;
	private TextView mNoNetworkTextView;

	private FriendListAdapter mAdapter;
	private List<Player> mFriends;

	/**
	 * Passed to startActivityForResult by the search icon and matched again in onActivityResult.
	 */
	private static final int REQUEST_SEARCH_PLAYER = 7536;

	public FriendsFragment() {
		logger.v("Fragment created");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_friends, container, false);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must come after super.onActivityCreated, which sets mSharedPreferences. It must also
		// come before either fetch below, since both walk mFriends.
		loadFriendList();

		mListView = (ListView) mRoot.findViewById(R.id.friends_list);
		mFacebookButton = (Button) mRoot.findViewById(R.id.friends_button_facebook);
		mHeaderTextView = (TextView) mRoot.findViewById(R.id.friends_header);
		mSearchImageView = (ImageView) mRoot.findViewById(R.id.friends_image_search);
		mEmptyProgressBar = (ProgressBar) mRoot.findViewById(R.id.friends_list_empty);
		mNoNetworkTextView = (TextView) mRoot.findViewById(R.id.friends_no_network);

		if (getArguments() != null) {
			String header = getArguments().getString(EXTRA_HEADER);
			if (header != null) {
				mHeaderTextView.setText(header);
			}
		}

		// The host activity must implement AdapterView.OnItemClickListener, or this cast throws
		// ClassCastException.
		mListView.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());
		mFacebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With allowLoginUI true this may start the Facebook login activity. Its result
				// reaches the session through onActivityResult, and state changes go to
				// mFacebookCallback.
				Session.openActiveSession(getActivity(), true, mFacebookCallback);
			}
		});

		mSearchImageView.setClickable(true);
		mSearchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
				startActivityForResult(intent, REQUEST_SEARCH_PLAYER);
			}
		});

		// Both branches reach getFriendsDetail once, because every outcome of
		// loadFacebookFriendList ends in it.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			mFacebookButton.setVisibility(View.GONE);
			loadFacebookFriendList();
		} else {
			getFriendsDetail();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.v("On fragment result");

		Activity activity = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SEARCH_PLAYER:
				Player newPlayer = data.getParcelableExtra(SearchFriendActivity.EXTRA_PLAYER);
				addPlayer(newPlayer);
				// The adapter exists only once the friends' details have come back.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

		// Runs whatever the resultCode is, so the Facebook login flow started from the button can
		// finish its session.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Skips the logged-in player and any id already in mFriends, then saves the whole list.
	 * Example: login 5 and friend ids [3, 8]. Adding 8 only logs, adding 5 only logs, and adding 9
	 * gives [3, 8, 9].
	 */
	private void addPlayer(Player newPlayer) {

		long playerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);
		if (newPlayer.id != playerId) {
			boolean isNewPlayer = true;
			for (Player friend : mFriends) {
				if (newPlayer.id == friend.id) {
					isNewPlayer = false;
					logger.i("Player already exists");
					break;
				}
			}
			if (isNewPlayer) {
				mFriends.add(newPlayer);
				saveFriendList();
			}
		} else {
			logger.i("Can't add myself");
		}
	}

	/**
	 * Each field is prefixed with SEPARATOR, so ids 3 and 8 are stored as SEP3SEP8. Friends with
	 * id <= 0 are left out of all three strings, which keeps them aligned by index. Java string
	 * concatenation writes a null facebookId or name as the text "null".
	 */
	private void saveFriendList() {
		String listStringId = "";
		String listStringName = "";
		String listStringFacebookIds = "";
		for (Player friend : mFriends) {
			if (friend.id > 0) {
				listStringId += Constants.SEPARATOR + friend.id;
				listStringName += Constants.SEPARATOR + friend.name;
				listStringFacebookIds += Constants.SEPARATOR + friend.facebookId;
			}
		}

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(Constants.KEY_FRIENDS_ID, listStringId);
		editor.putString(Constants.KEY_FRIENDS_NAMES, listStringName);
		editor.putString(Constants.KEY_FRIENDS_FACEBOOK_IDS, listStringFacebookIds);
		// commit writes synchronously before returning, so a later loadFriendList sees these
		// values.
		editor.commit();
	}

	/**
	 * split takes SEPARATOR as a regular expression. Because of the leading separator, SEP3SEP8
	 * splits into ["", "3", "8"], and the empty first element fails the length check. An absent
	 * key gives "", which splits to [""] and yields an empty list.
	 */
	private void loadFriendList() {
		mFriends = new ArrayList<Player>();
		String[] friendsIds = mSharedPreferences.getString(Constants.KEY_FRIENDS_ID, "").split(Constants.SEPARATOR);
		String[] friendsNames = mSharedPreferences.getString(Constants.KEY_FRIENDS_NAMES, "").split(Constants.SEPARATOR);
		String[] friendsFacebookIds = mSharedPreferences.getString(Constants.KEY_FRIENDS_FACEBOOK_IDS, "").split(Constants.SEPARATOR);
		// The Facebook-id array is read at the same index. It lines up only because saveFriendList
		// writes all three strings from the same filtered friends.
		for (int i = 0; i < Math.min(friendsIds.length, friendsNames.length); i++) {
			String s_id = friendsIds[i];
			String s_name = friendsNames[i];
			String s_facebookId = friendsFacebookIds[i];
			if (s_id.length() > 0 && s_name.length() > 0) {
				// Long.parseLong throws NumberFormatException if a stored id is not numeric.
				long id = Long.parseLong(s_id);

				Player player = new Player(id, s_name);
				player.facebookId = s_facebookId;
				mFriends.add(player);
			}
		}
	}

	/**
	 * Asks Facebook for friends who have the app. Facebook ids not yet among mFriends go to
	 * searchPlayersFacebook, and the players it matches are appended. Every success or failure
	 * path in these callbacks ends in getFriendsDetail, so the list or the no-network text is
	 * eventually shown.
	 */
	private void loadFacebookFriendList() {
		FacebookManager.sharedInstance().requestMyAppFacebookFriends(Session.getActiveSession(), new Callback<List<GraphUser>>() {

			@Override
			public void onSuccess(List<GraphUser> users) {
				List<String> hasAppFriendsFacebookIds = new ArrayList<String>();
				for (GraphUser user : users) {
					String name = user.getName();
					String facebookId = user.getId();

					logger.v("Friend " + name + " installed app");
					boolean alreadyHere = false;
					// There is no break, so every friend is checked. A single match is enough to
					// skip this Facebook id.
					for (Player friend : mFriends) {
						if (friend.facebookId != null) {
							if (facebookId != null && friend.facebookId.equals(facebookId)) {
								logger.v("Friend " + name + " already saved");
								alreadyHere = true;
							}
						}
					}
					if (!alreadyHere) {
						hasAppFriendsFacebookIds.add(facebookId);
					}
				}

				if (hasAppFriendsFacebookIds.size() > 0) {
					logger.i("New Facebook users!");

					ServerUtils.sharedInstance().searchPlayersFacebook(hasAppFriendsFacebookIds, new Callback<List<Player>>() {

						@Override
						public void onSuccess(List<Player> players) {
							// Appended players get their details fetched together with the rest in
							// getFriendsDetail.
							mFriends.addAll(players);
							getFriendsDetail();
						}

						@Override
						public void onFailure(Exception e) {
							e.printStackTrace();
							getFriendsDetail();
						}
					}, mHandler);

				} else {
					getFriendsDetail();
				}
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				getFriendsDetail();
			}
		});
	}

	/**
	 * Sends only positive ids. On success the server's list replaces mFriends entirely, so any
	 * friend missing from the reply is also dropped from storage by saveFriendList.
	 */
	private void getFriendsDetail() {

		List<Long> ids = new ArrayList<Long>();
		for (Player friend : mFriends) {
			if (friend.id > 0) {
				ids.add(friend.id);
			}
		}

		ServerUtils.sharedInstance().getPlayersDetail(ids, new Callback<List<Player>>() {

			@Override
			public void onSuccess(List<Player> players) {
				mFriends = players;
				// Saving happens even when the fragment has lost its activity; only the view
				// updates below depend on getActivity.
				saveFriendList();
				Activity activity = getActivity();
				if (activity != null) {
					mNoNetworkTextView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);

					// A new adapter is built on the replaced list. From then on, onActivityResult
					// can notify it after addPlayer.
					mAdapter = new FriendListAdapter(activity, mFriends);
					mListView.setAdapter(mAdapter);
					mEmptyProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				mNoNetworkTextView.setVisibility(View.VISIBLE);
				mEmptyProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
		}, mHandler);
	}

	/**
	 * Runs on each Facebook session state change. Once the session is open it hides the login
	 * button and merges the app-using Facebook friends. In parallel it fetches the user's own
	 * Graph profile and sends its Facebook id with mPlayerId to updateUser, whose result is only
	 * logged.
	 */
	private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			logger.i("Facebook status: " + state.name());

			if (session != null && session.isOpened()) {
				mFacebookButton.setVisibility(View.GONE);
				loadFacebookFriendList();

				Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {
						ServerUtils.sharedInstance().updateUser(mPlayerId, user.getId(), new Callback<ServerResponse>() {

							@Override
							public void onSuccess(ServerResponse response) {
								logger.i("Successfully updated facebook info");
							}

							@Override
							public void onFailure(Exception e) {
								e.printStackTrace();
							}
						}, mHandler);
					}
				}).executeAsync();
			}
		}
	};
}

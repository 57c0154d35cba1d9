/*
 * Shows one category of games, selected by the ARG_GAME_TYPE argument, using lists already held by
 * the GamesManager singleton; it makes no fetch of its own. The host must be a BaseActivity that
 * also implements AdapterView.OnItemClickListener and OnRefreshListener, since it receives item
 * clicks and pull-to-refresh events. The public refreshStarted, refreshEnded and refreshFailed
 * methods switch the spinner, empty and no-network views. The last two rebuild the list from
 * GamesManager through updateListView.
 */
package com.pelvevio.words.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.ui.activities.BaseActivity;
import com.pelvevio.words.ui.adapters.GameListAdapter;
import com.pelvevio.words.utils.GamesManager;
import com.pelvevio.words.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class GameListFragment extends BaseFragment {

	public static String ARG_GAME_TYPE = "game_type";

	private Logger logger = Logger.getLogger(GameListFragment.class);
	private View mRoot;
	private ListView mGameListView;
	private TextView mEmptyTextView;
	private TextView mNoNetworkTextView;
	private ProgressBar mProgressBar;
	private PullToRefreshLayout mPullToRefreshLayout;

	private GameListAdapter mAdapter;
	private int mGameType;

	public GameListFragment() {
		logger.v("Fragment created");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_game_list, container, false);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() must be non-null here. getInt returns 0 if the key is missing.
		mGameType = getArguments().getInt(ARG_GAME_TYPE);

		mGameListView = (ListView) mRoot.findViewById(R.id.game_list);
		mPullToRefreshLayout = (PullToRefreshLayout) mRoot.findViewById(R.id.pulltorefresh_layout);
		mProgressBar = (ProgressBar) mRoot.findViewById(R.id.game_list_progress);
		mNoNetworkTextView = (TextView) mRoot.findViewById(R.id.game_list_no_network);
		mEmptyTextView = (TextView) mRoot.findViewById(R.id.game_list_empty);

		mGameListView.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());

		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(getActivity())
				// Mark All Children as pullable
				.allChildrenArePullable()
				// Set the OnRefreshListener
				.listener((OnRefreshListener) getActivity())
				// Finally commit the setup to our
				// PullToRefreshLayout
				.setup(mPullToRefreshLayout);

		// The spinner starts hidden because updateListView reads data GamesManager already holds;
		// refreshStarted is what shows it.
		mProgressBar.setVisibility(View.GONE);
		updateListView();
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

	/**
	 * Leaves the current adapter in place; only visibility changes until refreshEnded or
	 * refreshFailed.
	 */
	public void refreshStarted() {

		mGameListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mNoNetworkTextView.setVisibility(View.GONE);
		mEmptyTextView.setVisibility(View.GONE);

	}

	/**
	 * Hides the empty and no-network views first, because updateListView only ever makes them
	 * visible again.
	 */
	public void refreshEnded() {

		mPullToRefreshLayout.setRefreshComplete();
		mGameListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mNoNetworkTextView.setVisibility(View.GONE);
		mEmptyTextView.setVisibility(View.GONE);
		updateListView();
	}

	/**
	 * Performs the same steps as refreshEnded. The no-network text reappears only if
	 * updateListView finds the activity disconnected.
	 */
	public void refreshFailed() {

		mPullToRefreshLayout.setRefreshComplete();
		mGameListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mNoNetworkTextView.setVisibility(View.GONE);
		mEmptyTextView.setVisibility(View.GONE);
		updateListView();
	}

	/**
	 * When the host's isConnected is false, it shows the no-network text and an empty list even if
	 * GamesManager has games. Otherwise a null or empty list shows the empty-state text for that
	 * category. It never hides either view, so the caller or the layout's initial state decides
	 * that.
	 */
	private void updateListView() {
		List<Game> games = null;
		// 1: waiting, 2: invitations, 3: running, 4: finished
		switch (mGameType) {
		case Game.STATUS_WAITING:
			logger.v("Waiting games");
			games = GamesManager.sharedInstance().getWaitingGames();
			// The host must be a BaseActivity, or this cast throws ClassCastException.
			if (!((BaseActivity) getActivity()).isConnected) {
				mNoNetworkTextView.setVisibility(View.VISIBLE);
				games = new ArrayList<Game>();
				mEmptyTextView.setVisibility(View.GONE);
			} else if (games == null || games.size() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(R.string.game_list_empty_waiting);
			}
			break;
		case Game.STATUS_INVITED:
			logger.v("Invited games");
			games = GamesManager.sharedInstance().getInvitations();
			if (!((BaseActivity) getActivity()).isConnected) {
				mNoNetworkTextView.setVisibility(View.VISIBLE);
				games = new ArrayList<Game>();
				mEmptyTextView.setVisibility(View.GONE);
			} else if (games == null || games.size() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(R.string.game_list_empty_invitation);
			}
			break;
		case Game.STATUS_RUNNING:
			logger.v("Running games");
			games = GamesManager.sharedInstance().getRunningGames();
			if (!((BaseActivity) getActivity()).isConnected) {
				mNoNetworkTextView.setVisibility(View.VISIBLE);
				games = new ArrayList<Game>();
				mEmptyTextView.setVisibility(View.GONE);
			} else if (games == null || games.size() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(R.string.game_list_empty_running);
			}
			break;
		case Game.STATUS_FINISHED:
			logger.v("Finished games");
			games = GamesManager.sharedInstance().getFinishedGames();
			if (!((BaseActivity) getActivity()).isConnected) {
				mNoNetworkTextView.setVisibility(View.VISIBLE);
				games = new ArrayList<Game>();
				mEmptyTextView.setVisibility(View.GONE);
			} else if (games == null || games.size() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(R.string.game_list_empty_finished);
			}
			break;
		// A game type that matches no case ends here with games still null, which the check below
		// turns into an empty list.
		default:
			break;
		}
		// GamesManager may return null while connected; this guarantees the adapter always gets a
		// list.
		if (games == null) {
			games = new ArrayList<Game>();
		}
		logger.v("Size: " + games.size());

		// A fresh adapter is built on every call instead of notifying the old one.
		mAdapter = new GameListAdapter(getActivity(), games, mGameType);
		mGameListView.setAdapter(mAdapter);
	}
}

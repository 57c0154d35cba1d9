/*
 * Fetches the leaderboard from the server once, when the activity is created, and shows the
 * outcome. The spinner shows during the request. Afterwards the list appears, or the empty text if
 * there are no players, or the no-network text if the request fails.
 */
package com.pelvevio.words.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.ui.adapters.LeaderboardListAdapter;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;

import java.util.List;

public class LeaderboardFragment extends BaseFragment {

	private Logger logger = Logger.getLogger(LeaderboardFragment.class);
	private View mRoot;

	private ListView mLeaderboardListView;
	private TextView mEmptyTextView;
	private TextView mNoNetworkTextView;
	private ProgressBar mLeaderboardProgress;
	private LeaderboardListAdapter mAdapter;

	public LeaderboardFragment() {
		logger.v("Fragment created");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_leaderboard, container, false);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mLeaderboardListView = (ListView) mRoot.findViewById(R.id.leaderboard_list);
		mEmptyTextView = (TextView) mRoot.findViewById(R.id.leaderboard_list_empty);
		mNoNetworkTextView = (TextView) mRoot.findViewById(R.id.leaderboard_no_network);
		mLeaderboardProgress = (ProgressBar) mRoot.findViewById(R.id.leaderboard_progress);
		// Resets the views so only the spinner is visible while the request is pending.
		mLeaderboardProgress.setVisibility(View.VISIBLE);
		mEmptyTextView.setVisibility(View.GONE);
		mNoNetworkTextView.setVisibility(View.GONE);

		// mHandler comes from super.onActivityCreated, which therefore has to run before this
		// request.
		ServerUtils.sharedInstance().getLeaderboard(new Callback<List<Player>>() {

			@Override
			public void onSuccess(List<Player> players) {
				mLeaderboardProgress.setVisibility(View.GONE);
				// Both null and empty results show the empty text, and no adapter is set.
				if (players == null || players.size() == 0) {
					mEmptyTextView.setVisibility(View.VISIBLE);
				} else {
					// The adapter needs a Context, so a reply that arrives after the fragment has
					// left its activity is dropped.
					if (getActivity() != null) {
						mAdapter = new LeaderboardListAdapter(getActivity(), players);
						mLeaderboardListView.setAdapter(mAdapter);
					}
				}
			}

			@Override
			public void onFailure(Exception e) {
				// The exception is discarded; the user sees only the no-network text.
				mLeaderboardProgress.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.GONE);
				mNoNetworkTextView.setVisibility(View.VISIBLE);
			}
		}, mHandler);
	}
}

/*
 * Shows the player's games in three action-bar tabs, each tab swapping in a fresh GameListFragment
 * filtered by its game type. The intent extra picks which tab starts selected, and selecting a tab
 * runs onTabSelected, which sets mGamesFragment. The click and pull-to-refresh handlers both
 * report back to whatever fragment that field holds, so they rely on a tab having been selected
 * first. Refreshes go through the shared GamesManager with the player id and handler from
 * BaseActivity.
 */
package com.pelvevio.words.ui.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.ui.fragments.GameListFragment;
import com.pelvevio.words.utils.GamesManager;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Tabs of new challenges, waiting games and finished games. A tap on a challenge asks to accept or
 * decline it; a pull reloads the games.
 */
public class InvitationsActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener, ActionBar.TabListener {

    /**
     * Read in onCreate and defaults to 0, the new-challenges tab. HomeTest opens the waiting tab
     * by passing 1.
     */
    public final static String EXTRA_INITIAL_TAB_POSITION = "extra_initial_tab_position";

    // Game list types of the tabs, in tab order: 2 invitations, 1 waiting, 4 finished
    private static final int[] TAB_GAME_TYPES = {Game.STATUS_INVITED, Game.STATUS_WAITING, Game.STATUS_FINISHED};
    /**
     * Must keep the same length and order as TAB_GAME_TYPES, since a tab's position indexes both
     * arrays.
     */
    private static final int[] TAB_TITLES = {R.string.invitations_tab_new, R.string.invitations_tab_waiting, R.string.invitations_tab_finished};

    private GameListFragment mGamesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        int initialTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB_POSITION, 0);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // The second argument selects only the tab whose index equals the extra, so a value of
            // 1 selects the waiting tab.
            mActionBar.addTab(mActionBar.newTab().setText(TAB_TITLES[i]).setTabListener(this), i == initialTab);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
        // Each selection builds a new fragment with the game type as its argument, so every tab's
        // list is rebuilt. The transaction passed in is ignored, and the support manager commits
        // its own instead.
        mGamesFragment = new GameListFragment();
        Bundle args = new Bundle();
        args.putInt(GameListFragment.ARG_GAME_TYPE, TAB_GAME_TYPES[tab.getPosition()]);
        mGamesFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mGamesFragment).commit();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Rows are tagged with their list type; only new challenges can be answered
        if ((Integer) view.getTag() == Game.STATUS_INVITED) {
            invitation(position, new Callback<Long>() {
                @Override
                public void onSuccess(Long gameId) {
                    // Both outcomes of answering a challenge end the fragment's refresh state, the
                    // same way a pull does.
                    mGamesFragment.refreshEnded();
                }

                @Override
                public void onFailure(Exception e) {
                    mGamesFragment.refreshFailed();
                }
            });
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        mGamesFragment.refreshStarted();
        GamesManager.sharedInstance().updateGames(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mGamesFragment.refreshEnded();
            }

            @Override
            public void onFailure(Exception e) {
                mGamesFragment.refreshFailed();
            }
        }, mPlayerId, mHandler);
    }
}

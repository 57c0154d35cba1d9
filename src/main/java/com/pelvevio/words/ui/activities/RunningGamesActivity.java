/*
 * Shows the player's running games in a GameListFragment and opens GameActivity for the tapped
 * one. Each onResume builds a fresh fragment, registers push listeners on the shared PushListener
 * and asks GamesManager to update games. onPause removes those listeners, so registration is
 * paired with the time the screen is in the foreground. Each push handler first runs the
 * BaseActivity handling and then ends the fragment's refresh state. Pull-to-refresh goes through
 * updateGames, which also reports failures to the fragment.
 */
package com.pelvevio.words.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.ui.fragments.GameListFragment;
import com.pelvevio.words.utils.GamesManager;
import com.pelvevio.words.utils.PushListener;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class RunningGamesActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {
    private GameListFragment mGamesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_games);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new fragment is created on every resume and replaces whatever is in
        // android.R.id.content, so the list view starts fresh each time the screen returns.
        mGamesFragment = new GameListFragment();
        Bundle args = new Bundle();
        // The fragment is told which game status to list through ARG_GAME_TYPE.
        args.putInt(GameListFragment.ARG_GAME_TYPE, Game.STATUS_RUNNING);
        mGamesFragment.setArguments(args);

        initFragment(mGamesFragment);
        
        PushListener.sharedInstance().setJoinGameInterface(new PushListener.IJoinGame() {
            @Override
            public void onJoinGame(long gameId, Player opponent) {
                // The qualified super call reaches the BaseActivity handler from inside the
                // anonymous class. refreshEnded runs only after that handler returns.
                RunningGamesActivity.super.onJoinGame(gameId, opponent);
                mGamesFragment.refreshEnded();
            }
        });
        
        PushListener.sharedInstance().setYouWonInterface(new PushListener.IYouWon() {
            @Override
            public void onReceiveYouWon(long gameId, int score, int scoreChange) {
                RunningGamesActivity.super.onReceiveYouWon(gameId, score, scoreChange);
                mGamesFragment.refreshEnded();
            }
        });
        
        PushListener.sharedInstance().setChallengeAcceptedInterface(new PushListener.IChallengeAccepted() {
            @Override
            public void onReceiveChallengeAccepted(long gameId, Player player, String languageCode) {
                RunningGamesActivity.super.onReceiveChallengeAccepted(gameId, player, languageCode);
                mGamesFragment.refreshEnded();
            }
        });
        
        PushListener.sharedInstance().setAnswerInterface(new PushListener.IAnswer() {
            @Override
            public void onReceiveOpponentAnswer(long gameId, String opponentAnswer) {
                RunningGamesActivity.super.onReceiveOpponentAnswer(gameId, opponentAnswer);
                mGamesFragment.refreshEnded();
            }
        });
        
        // Unlike updateGames, this first update ignores failure and does not call refreshStarted.
        // mGamesFragment was assigned just above, so it needs no null check.
        GamesManager.sharedInstance().updateGames(new com.pelvevio.words.interfaces.Callback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                mGamesFragment.refreshEnded();
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, mPlayerId, mHandler);
    }

    @Override
    protected void onPause() {
        // Listeners are removed before super.onPause, undoing the registrations made in onResume.
        PushListener.sharedInstance().removeInterfaces();
        super.onPause();
    }

    private void initFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.running_games, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // position indexes GamesManager's running games directly, so the fragment's rows must be
        // in that same order.
        Game selectedGame = GamesManager.sharedInstance().getRunningGameAtPosition(position);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra(GameActivity.EXTRA_GAME, (Parcelable) selectedGame);
        intent.putExtra(GameActivity.EXTRA_PLAYER_ID, mPlayerId);
        startActivity(intent);
    }

    @Override
    public void onRefreshStarted(View view) {
        updateGames();
    }

    private void updateGames() {
        // mGamesFragment is set only in onResume, so a refresh before that skips the fragment
        // calls but still asks GamesManager to update.
        if (mGamesFragment != null) {
            mGamesFragment.refreshStarted();
        }
        GamesManager.sharedInstance().updateGames(new com.pelvevio.words.interfaces.Callback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (mGamesFragment != null) {
                    mGamesFragment.refreshEnded();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mGamesFragment != null) {
                    mGamesFragment.refreshFailed();
                }
            }
        }, mPlayerId, mHandler);
    }
}

/*
 * Shows the result screen after a game ends, reading the result, game, score and mode from the
 * launching intent. In solo mode it saves a new best score to shared preferences and shows the
 * solo score. Otherwise it shows the cached league badge and asks the server for the player's
 * league, flipping to a new badge if the league changed, and shows the score change. When the game
 * was not won, an answer is generated and shown as a suggestion, then removed from the history
 * before the history list is built.
 */
package com.pelvevio.words.ui.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.ui.adapters.HistoryListAdapter;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.DatabaseHandler;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;

import java.util.Locale;

public class EndGameActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; EXTRA_GAME must be supplied, since mGame's history is
     * used in every mode.
     */
    public final static String EXTRA_GAME = "extra_game";
    public final static String EXTRA_WON = "extra_won";
    public final static String EXTRA_SOLO_MODE = "extra_solo_mode";
    public final static String EXTRA_SCORE = "extra_score";

    private final static Logger logger = Logger.getLogger(EndGameActivity.class);

    private TextView mResultTextView;
    private TextView mSuggestionTextView;
    private TextView mScoreTextView;
    private TextView mScoreChangeTextView;
    private ListView mHistoryListView;
    private Button mContinueButton;
    private Button mMainMenuButton;
    private ImageView mLeagueImageView;
    private ImageView mNewLeagueImageView;
    private boolean mWon;
    private boolean mIsSoloMode;
    private int mScore;
    private Game mGame;
    private HistoryListAdapter mHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_game);
        logger.v("On create");

        // Missing extras fall back to not won, not solo and a score of -1; the -1 is what blanks
        // the score line in multiplayer.
        mWon = getIntent().getBooleanExtra(EXTRA_WON, false);
        mGame = getIntent().getParcelableExtra(EXTRA_GAME);
        mScore = getIntent().getIntExtra(EXTRA_SCORE, -1);
        mIsSoloMode = getIntent().getBooleanExtra(EXTRA_SOLO_MODE, false);

        // The record is replaced only when strictly greater, so with no stored record (default 0)
        // a score of 12 is saved, while a tie leaves the stored value; commit writes
        // synchronously.
        if (mIsSoloMode) {
            int newSoloRecord = mScore;
            int soloRecord = mSharedPreferences.getInt(Constants.KEY_SOLOMODE_RECORD, 0);
            if (newSoloRecord > soloRecord) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(Constants.KEY_SOLOMODE_RECORD, newSoloRecord);
                editor.commit();
            }
        }

        mResultTextView = (TextView) findViewById(R.id.end_game_text_result);
        mLeagueImageView = (ImageView) findViewById(R.id.end_game_image_league);
        mNewLeagueImageView = (ImageView) findViewById(R.id.end_game_image_league_new);
        mSuggestionTextView = (TextView) findViewById(R.id.end_game_text_suggestion);
        mScoreTextView = (TextView) findViewById(R.id.end_game_text_score);
        mScoreChangeTextView = (TextView) findViewById(R.id.end_game_text_score_change);
        mHistoryListView = (ListView) findViewById(R.id.end_game_list_history);
        mContinueButton = (Button) findViewById(R.id.end_game_button_continue);
        mMainMenuButton = (Button) findViewById(R.id.end_game_button_main_menu);

        if (mIsSoloMode) {
            mLeagueImageView.setVisibility(View.GONE);
            mNewLeagueImageView.setVisibility(View.GONE);
            mScoreTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.end_game_score_solo), mScore));
            mResultTextView.setText(R.string.end_game_solo_game_over);
        } else {
            // The continue button is only offered in solo mode.
            mContinueButton.setVisibility(View.GONE);
            mLeagueImageView.setVisibility(View.VISIBLE);
            mNewLeagueImageView.setVisibility(View.VISIBLE);
            // Kept final so the server callback can compare the cached league with the one
            // returned.
            final int league = mSharedPreferences.getInt(Constants.KEY_LEAGUE, 0);
            setLeague(mLeagueImageView, league);

            // If no login is stored, -1 is sent to the server as the player id.
            long playerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);
            // The Handler is created here on the main thread and passed along with the callback,
            // whose success path touches views.
            ServerUtils.sharedInstance().getPlayer(playerId, new Callback<Player>() {
                @Override
                public void onSuccess(Player result) {
                    // The fresh league is cached even when the screen is gone, so later reads of
                    // KEY_LEAGUE see it.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt(Constants.KEY_LEAGUE, result.league);
                    editor.commit();

                    // The badge animation runs only while the activity is on screen and the league
                    // actually changed; the new badge is set on the second image before flipping.
                    if (mOnScreen) {
                        if (league != result.league) {
                            setLeague(mNewLeagueImageView, result.league);
                            fastFlippingOut();
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            }, new Handler());

            // A negative score means none was passed, so the line is left empty.
            if (mScore >= 0) {
                mScoreTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.end_game_score), mScore));
            } else {
                mScoreTextView.setText("");
            }

            if (mWon) {
                mResultTextView.setText(R.string.end_game_won);
                mScoreChangeTextView.setText("(+" + mGame.winnerScoreChange + ")");
                mScoreChangeTextView.setTextColor(getResources().getColor(R.color.green_text));
            } else {
                mResultTextView.setText(R.string.end_game_lost);
                String sign = "";
                // A minus is added only when the change is 0, giving "(-0)"; any other value
                // prints with its own sign, e.g. -15 gives "(-15)".
                if (mGame.loserScoreChange == 0) {
                    sign += "-";
                }
                mScoreChangeTextView.setText("(" + sign + mGame.loserScoreChange + ")");
                mScoreChangeTextView.setTextColor(getResources().getColor(R.color.red_text));
            }
        }

        // Runs in both modes whenever the game was not won, including solo games with no
        // EXTRA_WON.
        if (!mWon) {
            boolean generated = DatabaseHandler.sharedInstance(this).generateAnswer(mGame);
            if (generated) {
                // After a successful generateAnswer the suggestion is read from the first history
                // entry and then removed, so it does not also appear in the history list.
                String suggest = mGame.history.get(0);
                mSuggestionTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.end_game_suggestion), suggest));
                mGame.history.remove(0);
            } else {
                mSuggestionTextView.setText(R.string.end_game_no_suggestion);
            }
        }

        // Built after the removal above so the adapter gets the trimmed history.
        mHistoryAdapter = new HistoryListAdapter(this, mGame.history);
        mHistoryListView.setAdapter(mHistoryAdapter);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and then starts a new training game.
                finish();
                createTrainingGame();
            }
        });

        mMainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndGameActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * Maps a league constant to its big badge drawable; an unknown value is logged and leaves the
     * image unchanged.
     */
    private void setLeague(ImageView logoImageView, int league) {
        switch (league) {
            case Player.NONE:
                logoImageView.setImageResource(R.drawable.badge_big_blank);
                break;
            case Player.BRONZE:
                logoImageView.setImageResource(R.drawable.badge_big_bronze);
                break;
            case Player.SILVER:
                logoImageView.setImageResource(R.drawable.badge_big_silver);
                break;
            case Player.GOLD:
                logoImageView.setImageResource(R.drawable.badge_big_gold);
                break;
            case Player.DIAMOND:
                logoImageView.setImageResource(R.drawable.badge_big_diamond);
                break;
            default:
                logger.e("Unknown league");
                break;
        }
    }

    /**
     * Second half of the badge swap, started from fastFlippingOut after its delay.
     */
    private void fastFlippingIn() {
        AnimatorSet fastFlippinginSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.anim.fast_flipping_in);
        fastFlippinginSet.setTarget(mNewLeagueImageView);
        fastFlippinginSet.start();
    }

    private void fastFlippingOut() {
        // The new badge is hidden until its flip-in animation runs.
        mNewLeagueImageView.setAlpha(0.0f);
        AnimatorSet fastFlippingOutSet = (AnimatorSet)AnimatorInflater.loadAnimator(this, R.anim.fast_flipping_out);
        fastFlippingOutSet.setTarget(mLeagueImageView);
        // Start the flip-in of the new badge once the flip-out has run for a while
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // The flip-in starts about 800 ms after the flip-out; an interruption only
                    // prints the trace and still posts the flip-in at once.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Posting to mHandler moves the animation start off this background thread, since
                // animators must run on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fastFlippingIn();
                    }
                });
            }
        };
        t.start();
        // Started after the timer thread, so the delay is measured from roughly the start of the
        // flip-out.
        fastFlippingOutSet.start();
    }
}

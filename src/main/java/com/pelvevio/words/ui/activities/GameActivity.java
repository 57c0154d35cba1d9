/*
 * Runs one game in which each move changes exactly one letter of the current word, either against
 * a computer (solo mode) or against a remote player through a server. Tapping a grid letter and
 * typing one character stages a change in mChangedLetter; submit applies it to the newest word and
 * accepts it only if it is in the database, not already played, and differs by one letter. In solo
 * mode a valid word is added locally and the computer's reply comes from DatabaseHandler; in PvP
 * the word goes through ServerUtils and the opponent's word arrives via push listeners registered
 * in onResume and removed in onPause. A 20-second countdown runs only during the player's turn,
 * and when it finishes the game ends. mGame.isMyTurn is the shared turn state that the timer, the
 * grid and the turn label all follow.
 */
package com.pelvevio.words.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Letter;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.models.ServerResponse;
import com.pelvevio.words.models.Word;
import com.pelvevio.words.ui.adapters.HistoryListAdapter;
import com.pelvevio.words.ui.adapters.LetterGridAdapter;
import com.pelvevio.words.utils.DatabaseHandler;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.PushListener;
import com.pelvevio.words.utils.ServerUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseActivity {
    private final static Logger logger = Logger.getLogger(GameActivity.class);

    public final static String EXTRA_SOLO_MODE = "extra_solo_mode";
    public final static String EXTRA_PLAYER_ID = "extra_player_id";
    public final static String EXTRA_GAME = "extra_game";
    /**
     * Read once from the intent; it picks a local computer opponent (true) or the server-driven
     * game (false) in nearly every method below.
     */
    private boolean mIsSoloMode;
    /**
     * Game state whose history is kept newest first: index 0 is the word the next move must
     * change, new words are added at the front, and refresh replaces the whole object.
     */
    private Game mGame;

    /**
     * The countdown ticks every 10 ms over 20000 ms, and the progress bar uses a 0..10000 scale,
     * so 5000 ms left gives 5000 * 10000 / 20000 = 2500.
     */
    private static int INTERVAL_CHRONOMETER = 10;
    private static int TOTAL_TIME_CHRONOMETER = 20 * 1000;
    private static int MAX_PROGRESS = 10000;

    private Button mRefreshButton;
    private Button mSubmitButton;
    private TextView mTurnTextView;
    private ListView mListView;
    private EditText mAnswerEditText;
    private GridView mAnswerGridView;
    private TextView mChronometer;

    private HistoryListAdapter mHistoryAdapter;
    private LetterGridAdapter mLetterAdapter;

    /**
     * Set by startTimer and cleared by stopTimer; refresh reads it so a refresh during the
     * player's turn does not call start again and reset the countdown to the full 20 seconds.
     */
    private boolean mIsChronometerRunning;
    /**
     * Set when the countdown finishes, so onResume can end the game if the activity comes back
     * after that point.
     */
    private boolean mFinished;
    /**
     * The staged move: a letter plus the grid position it replaces; null means no change is staged
     * and the grid shows the newest word unchanged.
     */
    private Letter mChangedLetter;

    private CountDownTimer mTimer;
    private ProgressBar mProgressBar;
    /**
     * Kept in a field so the next tap on a letter can remove this watcher before adding its own.
     */
    private TextWatcher mAnswerWatcher;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        // The game extra must be present, because mGame is dereferenced right below without a null
        // check.
        mIsSoloMode = getIntent().getBooleanExtra(EXTRA_SOLO_MODE, false);
        mGame = getIntent().getParcelableExtra(EXTRA_GAME);

        mFinished = false;

        // Widgets
        mTurnTextView = (TextView) findViewById(R.id.game_text_turn);
        mListView = (ListView) findViewById(R.id.game_list_history);
        mAnswerEditText = (EditText) findViewById(R.id.game_edit_answer);
        mSubmitButton = (Button) findViewById(R.id.game_button_submit);
        mRefreshButton = (Button) findViewById(R.id.game_button_refresh);
        mChronometer = (TextView) findViewById(R.id.game_chronometer);
        mAnswerGridView = (GridView) findViewById(R.id.game_grid_answer);
        mProgressBar = (ProgressBar) findViewById(R.id.game_progress);

        if (mGame.opponent != null) {
            mActionBar.setTitle(getResources().getString(R.string.game_against, mGame.opponent.name));
        }

        // The timer object is built once here; startTimer and stopTimer only start and cancel it,
        // and it starts at once only when the game opens on the player's turn.
        mIsChronometerRunning = false;
        initCountDown();
        if (mGame.isMyTurn) {
            startTimer();
        }

        mProgressBar.setMax(MAX_PROGRESS);

        if (mIsSoloMode) {
            mRefreshButton.setVisibility(View.GONE);
        } else {
            mRefreshButton.setVisibility(View.GONE);
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Starts from the newest word; it stays empty only when there is no history yet.
                String wordString = "";
                if (mGame.history != null && mGame.history.size() > 0) {
                    wordString = mGame.history.get(0);
                }

                // Replace character with the changed one
                if (mChangedLetter != null) {
                    // setCharAt swaps the staged letter in at its position, e.g. "COLD" with 'R'
                    // staged at position 2 becomes "CORD".
                    StringBuilder stringBuilder = new StringBuilder(wordString);
                    stringBuilder.setCharAt(mChangedLetter.positionChange, mChangedLetter.letter);
                    wordString = stringBuilder.toString();
                }
                final Word word = new Word(0, wordString, 0);

                // Check word validity
                final boolean isInDb = word.isInDatabase(GameActivity.this, mGame.languageCode);        // Check word in db
                final boolean isInHistory = word.isInHistory(mGame.history);                            // Check word in history
                final boolean isEquivalent = word.isEquivalentToWord(mGame.history.get(0));             // Check word change only 1 character
                // All three checks must pass; for a rejected word only one toast is shown, chosen
                // in the order database, then one-letter change, then history.
                final boolean isValid = isEquivalent && !isInHistory && isInDb;

                if (isValid) {
                    // Stopping the timer also disables the grid and the submit button, so no
                    // second move can be staged or sent while this one is processed.
                    stopTimer();
                    if (mIsSoloMode) {
                        // add first to history list and update adapter
                        LinkedList<String> history = new LinkedList<String>(mGame.history);
                        history.addFirst(wordString);
                        mGame.history = history;
                        mGame.isMyTurn = false;
                        updateLetterViews();

                        // short pause before the computer generates the next word
                        Thread t = new Thread() {
                            @Override public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The computer move is posted through mHandler, so
                                // generateNextAnswer and its view updates run on that handler's
                                // thread, not on this background thread.
                                mHandler.post(new Runnable() {
                                    @Override public void run() {
                                        generateNextAnswer();
                                    }
                                });
                            }
                        };
                        t.start();
                    } else {
                        // isValid is always true on this path; the server receives the word with
                        // that flag.
                        uploadAnswer(isValid, word);
                    }
                } else {
                    // Shake letters
                    if (mChangedLetter != null) {
                        // The staged change is cleared before shaking, so the redraw when the
                        // shake ends shows the original letter at that position again.
                        int changedPosition = mChangedLetter.positionChange;
                        mChangedLetter = null;
                        shakeLetters(changedPosition);
                    }
                    // Toast messages
                    if (!isInDb) {
                        Toast.makeText(getApplicationContext(), R.string.game_toast_invalid_word, Toast.LENGTH_SHORT).show();
                    } else if (!isEquivalent) {
                        Toast.makeText(getApplicationContext(), R.string.game_toast_change_letter, Toast.LENGTH_SHORT).show();
                    } else if (isInHistory) {
                        Toast.makeText(getApplicationContext(), R.string.game_toast_exists_in_history, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Flips the tiles and asks the server for the current game; the button is hidden
                // in both modes in onCreate.
                flipLetters();
                refresh();
            }
        });

        mAnswerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Five spaces stand in for a word when there is no history, so the grid still has
                // five tiles to tap.
                String lastWord = "     ";
                if (mGame.history != null && mGame.history.size() > 0) {
                    lastWord = mGame.history.get(0);
                }
                // The tapped tile is first staged with its current letter so it is highlighted as
                // selected before anything is typed.
                mChangedLetter = new Letter(lastWord.charAt(position), Letter.STATE_SELECTED);
                mChangedLetter.positionChange = position;
                updateLetterViews();

                // Clearing the field means the next typed character gives a text of length 1, the
                // only length the watcher acts on.
                mAnswerEditText.setText("");
                mAnswerEditText.requestFocus();
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mAnswerEditText, 0);
                // The watcher of an earlier tap is replaced, so only this position takes the letter.
                mAnswerEditText.removeTextChangedListener(mAnswerWatcher);
                mAnswerWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String answerString = mAnswerEditText.getText().toString();
                        // Only a single character is taken: typing "a" stages 'a' at the tapped
                        // position and hides the keyboard, while a longer text is ignored.
                        if (answerString != null && answerString.length() == 1) {
                            logger.v("After text change");
                            inputMethodManager.hideSoftInputFromWindow(mAnswerEditText.getApplicationWindowToken(), 0);
                            mChangedLetter = new Letter(mAnswerEditText.getText().toString().charAt(0), Letter.STATE_SELECTED);
                            mChangedLetter.positionChange = position;
                            updateLetterViews();
                        }
                    }
                };
                mAnswerEditText.addTextChangedListener(mAnswerWatcher);
            }
        });

        // The list shows mGame.history; code below that replaces mGame.history also builds and
        // sets a new adapter for it.
        mHistoryAdapter = new HistoryListAdapter(this, mGame.history);
        mListView.setAdapter(mHistoryAdapter);

        updateLetterViews();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game, menu);
        // Set language
        MenuItem languageMenuItem = menu.findItem(R.id.game_menu_language);
        // The language item's title is the game's language code; tapping it only shows a toast.
        languageMenuItem.setTitle(mGame.languageCode);

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button takes the same path as the back key, so leaving during the
                // player's turn asks for confirmation.
                back();
                break;
            case R.id.game_menu_language:
                Toast.makeText(getApplicationContext(), R.string.game_toast_language, Toast.LENGTH_SHORT).show();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFinished) {
            // Check Timer's finished flag and endGame popup immediately
            if (mIsSoloMode) {
                finish();
                endGame(mIsSoloMode, mGame, false, mGame.history.size());
            } else {
                finishGame();
            }
        } else {
            if (!mIsSoloMode) { // PvP
                // Refresh at first and wait for push
                refresh();
            }

            PushListener.sharedInstance().setYouWonInterface(new PushListener.IYouWon() {
                @Override
                public void onReceiveYouWon(final long gameId, int score, int scoreChange) {
                    logger.v("You won");
                    // Push events for this game are handled here; events for other game ids fall
                    // through to BaseActivity's handling via super.
                    if (gameId == mGame.id) {
                        finish();
                        mGame.winnerScoreChange = scoreChange;
                        // A win ends the game with true and the score sent in the push, after
                        // storing the score change on the game.
                        endGame(mIsSoloMode, mGame, true, score);
                    } else {
                        GameActivity.super.onReceiveYouWon(gameId, score, scoreChange);
                    }
                }
            });
            PushListener.sharedInstance().setJoinGameInterface(new PushListener.IJoinGame() {
                @Override
                public void onJoinGame(long gameId, Player opponent) {
                    GameActivity.super.onJoinGame(gameId, opponent);
                    logger.v("Joined game " + gameId + " with opponent " + opponent.name);
                }
            });
            PushListener.sharedInstance().setAnswerInterface(new PushListener.IAnswer() {
                @Override
                public void onReceiveOpponentAnswer(long gameId, String word) {
                    logger.v("Answered received for game " + gameId + " with word " + word);
                    if (gameId == mGame.id) {
                        // The opponent's word goes to the front of a new list, becoming the word
                        // the player must change next.
                        List<String> history = new ArrayList<String>();
                        history.add(word);
                        history.addAll(mGame.history);
                        mGame.history = history;

                        mHistoryAdapter = new HistoryListAdapter(GameActivity.this, mGame.history);
                        mListView.setAdapter(mHistoryAdapter);

                        // The turn passes to the player: the countdown restarts, and the flip
                        // animation redraws the grid from the new word when its last tile
                        // finishes.
                        mGame.isMyTurn = true;
                        startTimer();
                        flipLetters();
                    } else {
                        GameActivity.super.onReceiveOpponentAnswer(gameId, word);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The game is saved each time the activity pauses, before the push listeners are dropped.
        mGame.save(this);
        // The interfaces are set again in onResume
        PushListener.sharedInstance().removeInterfaces();
    }

    /**
     * Generate next answer for computer
     */
    private void generateNextAnswer() {
        // Get next list of available words
        boolean success = DatabaseHandler.sharedInstance(this).generateAnswer(mGame);
        // On success the list adapter is rebuilt from mGame.history after the call; on failure the
        // game ends with false and the history length, e.g. 7 words played gives 7.
        if (success) {
            mGame.isMyTurn = true;
            // Cleared so the computer's new word is shown with no tile selected.
            mChangedLetter = null;
            startTimer();
            flipLetters();

            mHistoryAdapter = new HistoryListAdapter(this, mGame.history);
            mListView.setAdapter(mHistoryAdapter);
        } else {
            finish();
            endGame(mIsSoloMode, mGame, false, mGame.history.size());
        }
    }

    /**
     * Upload answer to server if user submit
     * @param isValid validity
     * @param word word
     */
    private void uploadAnswer(boolean isValid, final Word word) {
        // A progress dialog covers the upload; both callbacks run through mHandler.
        showProgressDialog(false);
        ServerUtils.sharedInstance().submitGame(mGame.id, mPlayerId, isValid, word.name, new Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse result) {
                logger.v("Success submit answer");
                hideProgressDialog();
                mChangedLetter = null;
                mGame.isMyTurn = false; // wait for push notif
                try {
                    JSONObject jsonResult = new JSONObject(result.rawResponse);
                    // The server's history replaces the local one only if it is longer, as
                    // updateHistory decides.
                    updateHistory(jsonResult.getJSONArray("history"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateLetterViews();
            }

            @Override
            public void onFailure(Exception e) {
                hideProgressDialog();
                // On a network failure the staged change is dropped, a toast is shown, and the
                // activity closes.
                mChangedLetter = null;
                updateLetterViews();
                Toast.makeText(GameActivity.this, R.string.default_no_network, Toast.LENGTH_SHORT).show();
                finish();
                logger.e("Cannot submit answer");
            }
        }, mHandler);
    }

    /**
     * Update letter views (enable/disable)
     */
    private void updateLetterViews() {
        // Same five-space fallback as in the grid click, so both always agree on the tile count.
        String lastWord = "     ";
        if (mGame.history != null && mGame.history.size() > 0) {
            lastWord = mGame.history.get(0);
        }

        // One Letter per character: all disabled when it is not the player's turn, otherwise
        // unselected except the staged letter, e.g. "COLD" with 'R' staged at 2 shows C, O, R
        // (selected), D.
        Letter[] array = new Letter[lastWord.length()];
        for (int i = 0; i < array.length; i++) {
            if (!mGame.isMyTurn) {
                array[i] = new Letter(lastWord.charAt(i), Letter.STATE_DISABLED);
            } else {
                if (mChangedLetter != null && mChangedLetter.positionChange == i) {
                    array[i] = mChangedLetter;
                } else {
                    array[i] = new Letter(lastWord.charAt(i), Letter.STATE_UNSELECTED);
                }
            }
        }

        // A new adapter is built on every call instead of changing the old one, so each redraw
        // reflects the current history, turn flag and staged letter.
        mLetterAdapter = new LetterGridAdapter(this, array);
        mAnswerGridView.setAdapter(mLetterAdapter);

        // Show whose turn it is
        if (mGame.isMyTurn) {
            mTurnTextView.setText(R.string.game_turn_you);
        } else {
            if (mIsSoloMode) {
                mTurnTextView.setText(R.string.game_turn_computer);
            } else if (mGame.opponent == null) {
                mTurnTextView.setText(R.string.game_waiting_random);
            } else {
                logger.v("Name: " + mGame.opponent.name);
                mTurnTextView.setText(String.format(Locale.getDefault(), getResources().getString(R.string.game_turn_opponent), mGame.opponent.name));
            }
        }
    }

    /**
     * Refresh to get history
     */
    private void refresh() {
        ServerUtils.sharedInstance().refreshGame(mGame.id, new Callback<ServerResponse>() {
            @Override
            public void onSuccess(ServerResponse result) {
                logger.v("Success refresh game");
                try {
                    JSONObject jsonResult = new JSONObject(result.rawResponse);
                    // The whole game is rebuilt from the server response, so the turn flag and
                    // opponent come from the server. The shown history is kept, so that
                    // updateHistory compares the server's words against it.
                    List<String> shownHistory = mGame.history;
                    mGame = new Game(jsonResult, mPlayerId);
                    mGame.history = shownHistory;
                    updateHistory(jsonResult.getJSONArray("history"));
                    updateLetterViews();
                    // The countdown starts only if it is not already running, so an ongoing turn
                    // keeps its remaining time; it stops when the server says the turn is not the
                    // player's.
                    if (mGame.isMyTurn && !mIsChronometerRunning) {
                        startTimer();
                    } else if (!mGame.isMyTurn) {
                        stopTimer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failure is only logged; the game stays as it was.
                logger.e("Cannot submit answer");
            }
        }, mHandler);
    }

    /**
     * Update history ONLY when history list is longer than current
     * @param historyArray array
     * @throws JSONException exception
     */
    private void updateHistory(JSONArray historyArray) throws JSONException {
        List<String> history = new ArrayList<String>();
        // The server's array is read backwards to make it newest first, e.g. ["A","B","C"] becomes
        // [C, B, A].
        for (int i = historyArray.length() - 1; i >= 0; i--) {
            String word = historyArray.getString(i);
            history.add(word);
        }
        // Replaced only when the server list is strictly longer: 3 local words against 4 from the
        // server replaces, 4 against 4 keeps the local list.
        if (mGame.history.size() < history.size()) {
            mGame.history = history;
            mHistoryAdapter = new HistoryListAdapter(this, mGame.history);
            mListView.setAdapter(mHistoryAdapter);
        }
    }

    /**
     * On tick and finish for the chronometer timer
     */
    private void initCountDown() {
        mTimer = new CountDownTimer(TOTAL_TIME_CHRONOMETER, INTERVAL_CHRONOMETER) {
            @Override public void onTick(long millisUntilFinished) {
                // Remaining time scaled to the bar, e.g. 5990 ms gives 2995, below 30% of 10000,
                // so the bar turns red; 6000 ms gives exactly 3000 and stays green.
                double progress = millisUntilFinished * 1.0 * MAX_PROGRESS / TOTAL_TIME_CHRONOMETER;
                mProgressBar.setProgress((int) progress);
                if (progress < 0.3 * MAX_PROGRESS) {
                    mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.redprogress));
                } else {
                    mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.greenprogress));
                }
            }

            @Override public void onFinish() {
                logger.i("Finished");
                // The flag is set before ending, so a later onResume ends the game again instead
                // of continuing it.
                mFinished = true;
                if (mIsSoloMode) {
                    finish();
                    endGame(mIsSoloMode, mGame, false, mGame.history.size());
                } else {
                    finishGame();
                }
            }
        };
    }

    /**
     * Ends the game as a loss or give-up: solo ends locally with the history length as score, PvP
     * submits an invalid empty answer and ends with the score the server returns.
     */
    private void finishGame() {
        if (mIsSoloMode) {
            finish();
            endGame(mIsSoloMode, mGame, false, mGame.history.size());
        } else {
            showProgressDialog(false);
            ServerUtils.sharedInstance().submitGame(mGame.id, mPlayerId, false, "", new Callback<ServerResponse>() {
                @Override
                public void onSuccess(ServerResponse result) {
                    logger.v("Success submit answer");
                    hideProgressDialog();

                    try {
                        JSONObject jsonResult = new JSONObject(result.rawResponse);
                        logger.v("Finish result: " + jsonResult);
                        // The game is marked finished and carries the server's score_change before
                        // endGame receives it.
                        mGame.status = Game.STATUS_FINISHED;
                        finish();
                        mGame.loserScoreChange = jsonResult.getInt("score_change");
                        endGame(mIsSoloMode, mGame, false, jsonResult.getInt("score"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure only the dialog is hidden; the activity stays open.
                    hideProgressDialog();
                    logger.e("Cannot submit answer");
                }
            }, mHandler);
        }
    }

    /**
     * Start timer for counting down
     */
    private void startTimer() {
        // startTimer and stopTimer are the only places that enable or disable the grid and the
        // submit button, so they define when a move can be made.
        mProgressBar.setVisibility(View.VISIBLE);
        mIsChronometerRunning = true;
        mTimer.start();
        mChronometer.setVisibility(View.VISIBLE);

        mAnswerGridView.setEnabled(true);
        mSubmitButton.setEnabled(true);
    }

    /**
     * Stop timer when submit an answer
     */
    private void stopTimer() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mIsChronometerRunning = false;
        mTimer.cancel();
        mChronometer.setVisibility(View.GONE);

        mAnswerGridView.setEnabled(false);
        mSubmitButton.setEnabled(false);
    }

    @Override public void onBackPressed() {
        back();
    }

    /**
     * Back event
     */
    private void back() {
        // During the player's turn leaving means giving up: confirming stops the timer and ends
        // the game through finishGame; otherwise the activity just closes.
        if (mGame.isMyTurn) {
            final AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.this).create();
            alertDialog.setTitle(R.string.alert_game_are_you_sure);
            alertDialog.setMessage(getResources().getString(R.string.alert_game_give_up));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.default_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopTimer();
                    finishGame();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Flipping animation
     */
    private void flipLetters() {
        // Each grid child gets its own flip animator of 300 ms; only the last child's animator has
        // a listener, so the grid is redrawn once after all tiles have flipped.
        for (int i = 0; i < mAnswerGridView.getCount(); i++) {
            final View view = mAnswerGridView.getChildAt(i);

            final ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipping);
            anim.setTarget(view);
            anim.setDuration(300);
            if (i == mAnswerGridView.getCount() - 1) {
                anim.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                    @Override public void onAnimationCancel(Animator animation) {}

                    @Override public void onAnimationEnd(Animator animation) {
                        updateLetterViews();
                    }
                });
            }

            anim.start();
        }
    }

    /**
     * Shaking animation
     */
    private void shakeLetters(int i) {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrate for 400 milliseconds
        v.vibrate(400);

        final Animation shaking = AnimationUtils.loadAnimation(this, R.anim.shaking);
        // Shakes only the tile at the rejected position; when the shake ends the grid is redrawn,
        // now without the staged change.
        final View view = mAnswerGridView.getChildAt(i);
        view.startAnimation(shaking);

        shaking.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                updateLetterViews();
            }
        });
    }
}

package com.pelvevio.words.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.models.ServerResponse;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.DatabaseHandler;
import com.pelvevio.words.utils.GamesManager;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.PushListener;
import com.pelvevio.words.utils.ServerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements PushListener.IJoinGame,
		PushListener.IAnswer, PushListener.IYouWon, PushListener.IChallengeReceived,
		PushListener.IChallengeAccepted, PushListener.IChallengeDeclined {

	private static final Logger logger = Logger.getLogger(BaseActivity.class);

	public SharedPreferences mSharedPreferences;
	public Handler mHandler;
	protected long mPlayerId;

	private boolean mInAppShown;
	private Thread mDismissThread;
	private View mInAppView;
	private ViewGroup mRoot;
	private int mInAppHeightPx;
	protected ProgressDialog mProgressDialog;
	protected ActionBar mActionBar;
	public boolean isConnected;
	
	public static boolean FOREGROUND = false;
	protected boolean mOnScreen;
	private static final int IN_APP_HEIGHT = 60;
	private static final int DELAY_INAPP = 4000;
	private static final int ANIMATION_DURATION_IN = 400;
	private static final int ANIMATION_DURATION_OUT = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		mSharedPreferences = getSharedPreferences(Constants.SHAREDPREFERENCES_NAME,
				MODE_PRIVATE);
		mHandler = new Handler();
		// -1 means no stored login. The same key and default are read again wherever a player id
		// is sent.
		mPlayerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);
		

		// Prepare the custom action bar layout
		mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar
					.setIcon(new ColorDrawable(getResources().getColor(
							android.R.color.transparent)));
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		mInAppShown = false;

		IntentFilter networkStateFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, networkStateFilter);

		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// At start, any non-null active network counts as connected. Later updates come from the
		// broadcast's EXTRA_NO_CONNECTIVITY instead.
		isConnected = false;
		if (activeNetwork != null) {
			isConnected = true;
		}
		
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The notification view is inflated once and kept for the activity's lifetime. Push
		// callbacks are only registered below, so showInAppNotification always has a view and root
		// to work with.
		if(mInAppView == null) {
			mRoot = (ViewGroup) findViewById(android.R.id.content);
			mInAppView = LayoutInflater.from(this).inflate(
					R.layout.inapp_notif, null);
			ImageView closeImageView = (ImageView) mInAppView
					.findViewById(R.id.inapp_image_close);
			closeImageView.setClickable(true);
			closeImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.logger.v("Close");
					closeInAppView();
				}
			});
			mInAppView.setClickable(true);
		}
		
		// Only the resumed activity receives pushes. onPause clears these, so a paused activity
		// never shows a notification.
		PushListener.sharedInstance().setJoinGameInterface(this);
		PushListener.sharedInstance().setAnswerInterface(this);
		PushListener.sharedInstance().setYouWonInterface(this);
		PushListener.sharedInstance().setChallengeReceivedInterface(this);
		PushListener.sharedInstance().setChallengeAcceptedInterface(this);
		PushListener.sharedInstance().setChallengeDeclinedInterface(this);
		
		mOnScreen = true;
		// FOREGROUND is shared by every activity. On a switch, the next activity's onResume runs
		// after the previous one's onPause, so it ends up true.
		FOREGROUND = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		PushListener.sharedInstance().removeInterfaces();
		
		mOnScreen = false;
		FOREGROUND = false;
	}
	
	@Override
	protected void onDestroy() {
		// This matches the registerReceiver call in onCreate. The receiver is a field initializer,
		// so it already exists by then.
		unregisterReceiver(mNetworkStateReceiver);
		super.onDestroy();
	}
	
	private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra is treated as connected. The receiver runs on the main
			// thread, so onNetworkChanged may touch views.
			isConnected = !intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			onNetworkChanged();
		}
	};

	/**
	 * Implemented by children
	 */
	protected void onNetworkChanged() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		// Every item is reported as handled, so no menu item reaches other handlers.
		return true;
	}

	@Override
	public void onReceiveOpponentAnswer(long gameId, String word) {
		logger.v("Receive opponent answer");

		GamesManager.sharedInstance().addedAnswerToGame(gameId, word);
		showInAppNotification(
				Constants.PUSH_TYPE_ANSWER,
				getResources().getString(
						R.string.push_alert_opponent_anwered_message), gameId,
				null, null, 0, 0, null);

		// The game is flagged as the player's turn before sorting, so the sorted order includes
		// the change. An unknown id just skips the flag.
		Game game = GamesManager.sharedInstance().getGameForId(gameId);
		if (game != null) {
			game.isMyTurn = true;
		}
		GamesManager.sharedInstance().sortRunningGames();

	}

	@Override
	public void onJoinGame(long gameId, Player opponent) {
		logger.v("Join game");
		GamesManager.sharedInstance().updateGame(this, gameId, opponent, Game.STATUS_RUNNING);
		String msg = String
				.format(Locale.getDefault(),
						getResources().getString(
								R.string.push_alert_join_game_message),
						opponent.name);
		showInAppNotification(Constants.PUSH_TYPE_JOIN, msg, gameId, opponent, null, 0, 0, null);
	}

	@Override
	public void onReceiveYouWon(long gameId, int score, int scoreChange) {
		logger.v("You won");
		String msg = getResources().getString(
				R.string.push_alert_you_won_no_game_message);
		// The game is looked up before wonGame is called. If it is unknown, the generic message is
		// used and tapping the notification does nothing.
		Game game = GamesManager.sharedInstance().getGameForId(gameId);
		if (game != null) {
			msg = String.format(Locale.getDefault(), getResources().getString(
					R.string.push_alert_you_won_message), game.opponent.name);
		}
		showInAppNotification(Constants.PUSH_YOU_WON, msg, gameId, null, null, score, scoreChange,
				game);

		GamesManager.sharedInstance().wonGame(gameId);

	}

	@Override
	public void onReceiveChallenge(long gameId, Player player,
			String languageCode) {
		logger.v("Receive challenge");
		String msg = String
				.format(Locale.getDefault(),
						getResources().getString(
								R.string.push_alert_challenge_received_message),
						player.name);
		showInAppNotification(Constants.PUSH_CHALLENGE_RECEIVED, msg, gameId, player, languageCode, 0, 0, null);
		GamesManager.sharedInstance().addInvitation(gameId, player,
				languageCode);
	}

	@Override
	public void onReceiveChallengeAccepted(long gameId, Player player,
			String languageCode) {
		logger.v("Challenge accepted for game " + gameId + " opponent "
				+ player.name);
		String msg = String
				.format(Locale.getDefault(),
						getResources().getString(
								R.string.push_alert_challenge_accepted_message),
						player.name);
		showInAppNotification(Constants.PUSH_CHALLENGE_ACCEPTED, msg, gameId, player, languageCode, 0, 0, null);
		GamesManager.sharedInstance().challengeAccepted(gameId);
	}

	@Override
	public void onReceiveChallengeDeclined(long gameId, Player player) {
		logger.v("Challenge declined for game " + gameId);

		String msg = String
				.format(Locale.getDefault(),
						getResources().getString(
								R.string.push_alert_challenge_declined_message),
						player.name);
		showInAppNotification(Constants.PUSH_CHALLENGE_DECLINED, msg, gameId, player, null, 0, 0, null);
		GamesManager.sharedInstance().challengeDeclined(gameId);
	}

	/**
	 * A new dialog is created on every call, and hideProgressDialog dismisses only the latest one.
	 * It is shown only while the activity is on screen, and any exception from show() is ignored.
	 */
	public void showProgressDialog(boolean cancelable) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.progress_title);
		mProgressDialog.setMessage(getResources().getString(
				R.string.progress_message));

		mProgressDialog.setCancelable(cancelable);
		try {
			if (mOnScreen) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	protected void acceptChallenge(final long gameId, final Player opponent,
			final String languageCode, final Callback<Long> callback) {
		// Cancelable, so the user can back out; the server callback still runs afterwards.
		showProgressDialog(true);

		logger.v("Language code: " + languageCode);

		logger.v("Opponent: " + opponent.name);
		
		String seed = DatabaseHandler.sharedInstance(this).generateSeed(
				languageCode);

		long playerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);
		ServerUtils.sharedInstance().acceptChallenge(playerId, gameId, seed,
				new Callback<ServerResponse>() {
					@Override
					public void onSuccess(ServerResponse result) {
						// Order on success: dismiss the dialog, update local state, tell the
						// caller, then open the game. A null callback only skips notifying the
						// caller.
						hideProgressDialog();

						GamesManager.sharedInstance().acceptChallenge(gameId);

						if (callback != null) {
							callback.onSuccess(gameId);
						}

						openGame(gameId, opponent, languageCode);
					}

					@Override
					public void onFailure(Exception e) {
						hideProgressDialog();
						
						if (callback != null) {
							callback.onFailure(e);
						}
					}
				}, mHandler);
	}

	protected void declineChallenge(final long gameId, final Player player,
			final Callback<Long> callback) {
		showProgressDialog(true);

		long playerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);
		ServerUtils.sharedInstance().declineChallenge(playerId, gameId,
				new Callback<ServerResponse>() {
					@Override
					public void onSuccess(ServerResponse result) {

						hideProgressDialog();

						GamesManager.sharedInstance().declineChallenge(gameId);
						
						if (callback != null) {
							callback.onSuccess(gameId);
						}
					}

					@Override
					public void onFailure(Exception e) {
						hideProgressDialog();
						
						if (callback != null) {
							callback.onFailure(e);
						}
					}
				}, mHandler);
	}

	public void createTrainingGame() {
		String defaultLanguage = getResources().getString(
				R.string.default_language_code);

		String languageCode = mSharedPreferences.getString(
				Constants.KEY_LANGUAGE, defaultLanguage);

		String seed = DatabaseHandler.sharedInstance(this).generateSeed(
				languageCode);

		// A training game uses id 0. The generated seed is its first history entry.
		Game game = new Game(0, Game.STATUS_RUNNING, languageCode, true);
		game.history.add(seed);

		long playerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);

		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra(GameActivity.EXTRA_SOLO_MODE, true);
		intent.putExtra(GameActivity.EXTRA_GAME, (Parcelable) game);
		intent.putExtra(GameActivity.EXTRA_PLAYER_ID, playerId);
		startActivity(intent);
	}

	/**
	 * Show InApp notification.
	 * 
	 * @param pushType
	 *            - push type: join game=0, answer=1, you won=2,
	 *            challenge received=3, challenge accepted=4,
	 *            challenge declined=5
	 * @param message
	 *            - the message set according to push type and result
	 * @param gameId
	 *            - for join game, answer, challenge received and
	 *            challenge accepted
	 * @param player
	 *            - for challenge received and challenge accepted
	 * */

	private void showInAppNotification(final int pushType,
			final String message, final long gameId, final Player player,
			final String languageCode, final int score,
			final int scoreChange, final Game wonGame) {
		// Only one notification is shown at a time. A new push removes the current one at once,
		// with no slide-out, and reuses the same view.
		if (mInAppShown) {
			mInAppView.setOnClickListener(null);
			mRoot.removeView(mInAppView);
			mInAppShown = false;

			// Interrupting the old timer stops it from closing the notification that is about to
			// replace it. Its catch block returns without posting a close.
			mDismissThread.interrupt();
		}

		TextView descriptionTextView = (TextView) mInAppView
				.findViewById(R.id.inapp_text_message);
		ImageView thumbImageView = (ImageView) mInAppView
				.findViewById(R.id.inapp_image_thumb);

		descriptionTextView.setText(message);

		switch (pushType) {
		case Constants.PUSH_TYPE_JOIN:
			thumbImageView.setImageResource(R.drawable.icn_notif_join);
			mInAppView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInAppView();

					Game game = GamesManager.sharedInstance().getGameForId(
							gameId);

					openGame(game);
				}
			});
			break;

		case Constants.PUSH_TYPE_ANSWER:
			thumbImageView.setImageResource(R.drawable.icn_notif_answer);
			mInAppView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInAppView();

					Game game = GamesManager.sharedInstance().getGameForId(
							gameId);

					openGame(game);

					BaseActivity.logger.i("Id: " + gameId);
					BaseActivity.logger.i("Game: " + game);
				}
			});
			break;

		case Constants.PUSH_YOU_WON:
			thumbImageView.setImageResource(R.drawable.badge_small_gold);
			mInAppView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInAppView();

					// The score change is stored on the game before EndGameActivity receives it.
					if( wonGame != null ){
						wonGame.winnerScoreChange = scoreChange;
						endGame(false, wonGame, true, score);
					}
				}
			});
			break;

		case Constants.PUSH_CHALLENGE_RECEIVED:
			thumbImageView.setImageResource(R.drawable.icn_notif_challenge);
			mInAppView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInAppView();

					acceptChallenge(gameId, player, languageCode, null);
				}
			});
			break;

		case Constants.PUSH_CHALLENGE_ACCEPTED:
			thumbImageView.setImageResource(R.drawable.icn_notif_accept);
			mInAppView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInAppView();

					openGame(gameId, player, languageCode);
				}
			});
			break;

		case Constants.PUSH_CHALLENGE_DECLINED:
			thumbImageView.setImageResource(R.drawable.icn_notif_decline);
			mInAppView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInAppView();
				}
			});
			break;

		default:
			BaseActivity.logger.e("Unknown push type");
		}

		// Layout params must be set after addView. The view was inflated with a null parent, so
		// getLayoutParams() only returns params once it is attached.
		mRoot.addView(mInAppView);

		setInAppNotifLayoutParams();

		// Slides in from just above the top of the content area to its resting position. fillAfter
		// keeps it at the end position.
		Animation animation = new TranslateAnimation(0.0f, 0.0f, -mInAppHeightPx, 0.0f);
		animation.setDuration(ANIMATION_DURATION_IN);
		animation.setFillAfter(true);
		mInAppView.startAnimation(animation);
		// The tag holds the push type: 0 join, 1 answer, 2 won, 3 challenge received, 4 accepted,
		// 5 declined.
		mInAppView.setTag(pushType);

		mInAppShown = true;

		// The timer sleeps off the main thread. The close is posted to mHandler because views may
		// only be touched on the main thread.
		mDismissThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(DELAY_INAPP);
				} catch (InterruptedException e) {
					BaseActivity.logger.i("Interrupted");
					// A newer notification replaced this one and has its own timer
					return;
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread when the timer fires, not when it starts.
						if (mInAppView.getVisibility() != View.GONE) {
							logger.v("Remove view");
							closeInAppView();
						}
					}
				});
			}
		};
		mDismissThread.start();
	}

	/**
	 * Also used by the close button and every click handler. Clearing the listener stops a second
	 * tap from acting on a notification that is already closing, and interrupting the timer stops
	 * it from closing the next notification early.
	 */
	private void closeInAppView() {
		mDismissThread.interrupt();
		Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				-mInAppHeightPx);
		animation.setDuration(ANIMATION_DURATION_OUT);
		animation.setFillAfter(true);
		mInAppView.startAnimation(animation);
		mInAppView.setOnClickListener(null);
		mRoot.removeView(mInAppView);

		mInAppShown = false;
	}

	private void setInAppNotifLayoutParams() {
		ViewGroup.LayoutParams layoutParams = mInAppView.getLayoutParams();
		// This value is in pixels. For example, 60 dp at density 2.0 gives 120
		// px. The slide animations use the same value, so the view moves exactly its own height.
		mInAppHeightPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, IN_APP_HEIGHT, getResources()
						.getDisplayMetrics());
		layoutParams.height = mInAppHeightPx;
		mInAppView.setLayoutParams(layoutParams);
	}

	/**
	 * Builds a local game from push data with the given opponent and language, for pushes that
	 * carry no stored game.
	 */
	private void openGame(final long gameId, final Player player,
			final String languageCode) {
		Game game = new Game(gameId, Game.STATUS_RUNNING, languageCode, true);
		game.opponent = player;

		openGame(game);
	}

	protected void openGame(Game game) {
		long playerId = mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);

		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra(GameActivity.EXTRA_GAME, (Parcelable) game);
		intent.putExtra(GameActivity.EXTRA_PLAYER_ID, playerId);
		startActivity(intent);
	}

	protected void endGame(boolean isSoloMode, Game game, boolean won, int score) {

		Intent intent = new Intent(this, EndGameActivity.class);
		intent.putExtra(EndGameActivity.EXTRA_WON, won);
		intent.putExtra(EndGameActivity.EXTRA_GAME, (Parcelable) game);
		intent.putExtra(EndGameActivity.EXTRA_SCORE, score);
		intent.putExtra(EndGameActivity.EXTRA_SOLO_MODE, isSoloMode);
		startActivity(intent);
	}

	/**
	 * Resolves the invitation at a list position through GamesManager, then shows the
	 * accept/decline dialog for it.
	 */
	protected void invitation(int position, Callback<Long> callback) {
		final Game selectedGame = GamesManager.sharedInstance()
				.getInvitationAtPosition(position);
		
		invitation(selectedGame, callback);
	}
	
	protected void challengeFriend(final Player selectedPlayer)
	{
		String defaultLanguage = getResources().getString(
				R.string.default_language_code);

		String languageCode = mSharedPreferences.getString(
				Constants.KEY_LANGUAGE, defaultLanguage);
		
		ServerUtils.sharedInstance().challengeFriend(
			mPlayerId, 
			selectedPlayer.id, 
			selectedPlayer.facebookId, 
			languageCode, 
			new Callback<ServerResponse>() {
				@Override
				public void onSuccess(ServerResponse result) {
					// Any 2xx or 3xx status counts as success. The toast is shown once the body
					// is parsed.
					if (result.statusCode >= 200 && result.statusCode < 400) {
						try {
							JSONObject jsonResponse = new JSONObject(result.rawResponse);
							
							long gameId = jsonResponse.getLong("game_id");
							// This shadows the requested language, so the game is built with the
							// language the server returned.
							String languageCode = jsonResponse.getString("language");
							int status = jsonResponse.getInt("status");
							
							Game game = new Game(gameId, status, languageCode, false);
							game.opponent = selectedPlayer;
							
							GamesManager.sharedInstance().challenge(game);

							Toast.makeText(BaseActivity.this,
									R.string.game_new_toast_challenge_success,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A malformed body goes to onFailure, which shows the failure alert; no
							// game is added.
							onFailure(e);
						}
					} else {
						showChallengeFailed();
					}
				}

				@Override
				public void onFailure(Exception e) {
					e.printStackTrace();
					showChallengeFailed();
				}
			}, mHandler);
	}
	
	/**
	 * Shown only while on screen; otherwise the failure is silent.
	 */
	private void showChallengeFailed() {
		final AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this)
				.create();
		alertDialog
				.setTitle(R.string.game_new_alert_challenge_failed_title);
		alertDialog
				.setMessage(getResources()
						.getString(
								R.string.game_new_alert_challenge_failed_message));
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
				.getString(R.string.default_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});

		alertDialog.setCancelable(true);
		if (mOnScreen) {
			alertDialog.show();
		}
	}
	
	protected void invitation(final Game selectedGame,
			final Callback<Long> callback) {

		final AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this)
				.create();
		alertDialog.setTitle(R.string.push_alert_challenge_received_title);
		alertDialog
				.setMessage(String
						.format(Locale.getDefault(),
								getResources()
										.getString(
												R.string.push_alert_challenge_received_message),
								selectedGame.opponent.name));

		// Decline is the negative button and accept the neutral one. Each dismisses the dialog
		// before starting its server call.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(
						R.string.push_alert_challenge_received_decline),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						declineChallenge(selectedGame.id,
								selectedGame.opponent, callback);
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				getResources().getString(
						R.string.push_alert_challenge_received_accept),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						acceptChallenge(selectedGame.id, selectedGame.opponent,
								selectedGame.languageCode, callback);
					}
				});

		alertDialog.setCancelable(true);
		alertDialog.show();
	}
}

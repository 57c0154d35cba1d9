/*
 * Turns incoming push intents into game events and, when the app is in the background, into system
 * notifications. onReceive reads the push type and game id from string extras and parses the
 * fields that each type carries. It forwards them to the shared PushListener and builds a
 * localized message. sendNotification then wraps that message in a notification whose tap opens
 * StartActivity with the original push extras.
 */
package com.pelvevio.words;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelvevio.words.models.Player;
import com.pelvevio.words.ui.activities.BaseActivity;
import com.pelvevio.words.ui.activities.StartActivity;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.PushListener;

import java.util.Locale;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	
    /**
     * Keys for the extras read from the push intent. Every value arrives as a string, so onReceive
     * parses the numeric ones.
     */
    public static final String EXTRA_PUSH_ALERT = "alert";
	public static final String EXTRA_PUSH_TYPE = "push_type";
	public static final String EXTRA_PUSH_WORD = "word";
	public static final String EXTRA_PUSH_SCORE = "score";
	public static final String EXTRA_PUSH_SCORE_CHANGE = "score_change";
	public static final String EXTRA_PUSH_PLAYER_NAME = "player_name";
	public static final String EXTRA_PUSH_PLAYER_ID = "player_id";
	public static final String EXTRA_PUSH_LANGUAGE = "language";
	public static final String EXTRA_GAME_ID = "game_id";

	
	private Logger logger = Logger.getLogger(GcmBroadcastReceiver.class);
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	logger.v("Received push!");
        String alert = intent.getStringExtra(EXTRA_PUSH_ALERT);
        // Both extras must be present as numeric strings. A missing or malformed value makes
        // parsing throw before any listener is told.
        int pushType = Integer.parseInt(intent.getStringExtra(EXTRA_PUSH_TYPE));
		long gameId = Long.parseLong(intent.getStringExtra(EXTRA_GAME_ID));

		String msg;
		long playerId;
		String playerName;
		int score;
		int scoreChange;
    	
    	switch (pushType){
    		// opponent joined the game
    		case Constants.PUSH_TYPE_JOIN:
    			playerId = Long.parseLong(intent.getStringExtra(EXTRA_PUSH_PLAYER_ID));
    			playerName = intent.getStringExtra(EXTRA_PUSH_PLAYER_NAME);

    			// The listener is told before the message is built, so in-app state is updated
    			// whether or not a notification follows.
    			PushListener.sharedInstance().opponentJoinedGame(gameId, new Player(playerId, playerName));

    			msg = String.format(Locale.getDefault(), context.getResources().getString(R.string.push_alert_join_game_message), playerName);
     			break;
    		
    		// opponent answered
    		case Constants.PUSH_TYPE_ANSWER:
    			String word = intent.getStringExtra(EXTRA_PUSH_WORD);

    			PushListener.sharedInstance().opponentAnswered(gameId, word);
    			
    			msg = context.getResources().getString(R.string.push_alert_opponent_anwered_message);
    			break;
    		
    		// game over, this player won
    		case Constants.PUSH_YOU_WON:
    			score = Integer.parseInt(intent.getStringExtra(EXTRA_PUSH_SCORE));
    			scoreChange = Integer.parseInt(intent.getStringExtra(EXTRA_PUSH_SCORE_CHANGE));
    			playerName = intent.getStringExtra(EXTRA_PUSH_PLAYER_NAME);

    			PushListener.sharedInstance().youWon(gameId, score, scoreChange);
    			
    			// The win message uses the player_name extra, while the listener only receives the
    			// score values.
    			msg = String.format(Locale.getDefault(), context.getResources().getString(R.string.push_alert_you_won_message), playerName);
    			break;
    			
    		// challenge received
    		case Constants.PUSH_CHALLENGE_RECEIVED:
				playerName = intent.getStringExtra(EXTRA_PUSH_PLAYER_NAME);
				playerId = Long.parseLong(intent.getStringExtra(EXTRA_PUSH_PLAYER_ID));
				String languageCode = intent.getStringExtra(EXTRA_PUSH_LANGUAGE);

				Player player = new Player(playerId, playerName);
				PushListener.sharedInstance().receiveChallenge(gameId, player, languageCode);

				msg = String.format(Locale.getDefault(), context.getResources().getString(R.string.push_alert_challenge_received_message), playerName);
				break;

			// challenge accepted
			case Constants.PUSH_CHALLENGE_ACCEPTED:
				playerName = intent.getStringExtra(EXTRA_PUSH_PLAYER_NAME);
				playerId = Long.parseLong(intent.getStringExtra(EXTRA_PUSH_PLAYER_ID));
				// languageCode and player were declared in the challenge-received case. A switch
				// shares one scope, so moving or deleting that case breaks these lines.
				languageCode = intent.getStringExtra(EXTRA_PUSH_LANGUAGE);

				player = new Player(playerId, playerName);
				PushListener.sharedInstance().challengeAccepted(gameId, player, languageCode);

				msg = String.format(Locale.getDefault(), context.getResources().getString(R.string.push_alert_challenge_accepted_message), playerName);
				break;

			// challenge declined
			case Constants.PUSH_CHALLENGE_DECLINED:
				playerName = intent.getStringExtra(EXTRA_PUSH_PLAYER_NAME);
				playerId = Long.parseLong(intent.getStringExtra(EXTRA_PUSH_PLAYER_ID));

				player = new Player(playerId, playerName);
				PushListener.sharedInstance().challengeDeclined(gameId, player);

				msg = String.format(Locale.getDefault(), context.getResources().getString(R.string.push_alert_challenge_declined_message), playerName);
				break;

    		default:
    			logger.e("Unknown push type...");
    			// Unknown types still produce a notification, using the alert text sent by the
    			// server as the message.
    			msg = alert;
    			break;
    	}

		// A notification is posted only when BaseActivity.FOREGROUND is false. In the foreground,
		// the listener call above is the only effect.
		if (!BaseActivity.FOREGROUND){
			sendNotification(context, context.getString(R.string.app_name), msg, pushType, intent);
		}
    }

	private void sendNotification(Context context, String title, String msg, int pushType, Intent intent) {
	    NotificationManager notificationManager = (NotificationManager) context
	        .getSystemService(Context.NOTIFICATION_SERVICE);

		Intent startIntent = new Intent(context, StartActivity.class);
		// All push extras are copied, so StartActivity receives the same fields that arrived here,
		// such as game_id and push_type.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			startIntent.putExtras(extras);
		}
		// pushType is the request code, and FLAG_CANCEL_CURRENT drops any earlier pending intent
		// with that code. As a result, a tap always carries the newest push of that type.
		PendingIntent contentIntent = PendingIntent.getActivity(context, pushType, startIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
	    NotificationCompat.Builder builder =
	        new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentTitle(title)
	        .setStyle(new NotificationCompat.BigTextStyle()
	        .bigText(msg))
	        .setContentText(msg)
	        .setSound(alarmSound);
	    builder.setContentIntent(contentIntent);

	    // Using pushType as the id means a new push of the same type replaces the previous
	    // notification. For example, two answer pushes for different games leave one notification,
	    // showing the later one.
	    notificationManager.notify(pushType, builder.build());
	}

}

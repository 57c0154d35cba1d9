/*
 * Builds the home screen list, whose header row holds the navigation controls, the invitation and
 * waiting-game notices, the running-game count and the league title logo. getView inflates a new
 * row on every call; for position 0 it wires each control to start an activity or a training game,
 * reads counts from GamesManager, and shows the league cached in shared preferences before asking
 * ServerUtils for the player and caching the league that comes back. getCount reports one row, so
 * the list asks only for the header. Any later position is described from GamesManager's running
 * games, offset by one for the header.
 */
package com.pelvevio.words.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.ui.activities.AboutActivity;
import com.pelvevio.words.ui.activities.BaseActivity;
import com.pelvevio.words.ui.activities.InvitationsActivity;
import com.pelvevio.words.ui.activities.LeaderboardActivity;
import com.pelvevio.words.ui.activities.NewGameActivity;
import com.pelvevio.words.ui.activities.RunningGamesActivity;
import com.pelvevio.words.ui.activities.SettingsActivity;
import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.GamesManager;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ServerUtils;

import java.util.List;
import java.util.Locale;

/**
 * A subclass of BaseAdapter showing the home screen header and running games in a {@link android.widget.ListView}.
 *
 */

public class HomeListAdapter extends BaseAdapter{
    
    /**
     * BaseActivity supplies createTrainingGame and mSharedPreferences for the header, as well as
     * the context for intents and resources.
     */
    private BaseActivity activity;
    private LayoutInflater inflater = null;
    /**
     * Module for logging methods' outputs
     */
    private Logger logger=Logger.getLogger(HomeListAdapter.class);


    /**
     * Holds no data list of its own: counts and games are read from GamesManager each time getView
     * builds a row.
     */
    public HomeListAdapter(BaseActivity a) {
        activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A count of one means the list requests only position 0, the header row.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Returning false makes the ListView ask isEnabled for each position instead of treating every
     * row as selectable.
     */
    @Override
	public boolean areAllItemsEnabled(){
		return false;
	}
	
	@Override
	public boolean isEnabled(int position){
		// The header is disabled as a list item, so a tap on its background does nothing; its
		// buttons and images take clicks through their own listeners. Every other position is
		// enabled.
		if(position == 0){
			return false;
		}else{
			return true;
		}
	}

    /**
     * convertView is ignored, so each call inflates a new row: listeners and visibility start from
     * the layout's defaults every time, and each header build sends a new player request to the
     * server.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;

        if(position == 0){
            vi = inflater.inflate(R.layout.list_home_header, null);

            final ImageView logoImage = (ImageView)vi.findViewById(R.id.home_image_logo);
            final RelativeLayout newChallengesRelativeLayout = (RelativeLayout) vi.findViewById(R.id.home_relative_new_challenges);
            final RelativeLayout waitingGamesRelativeLayout = (RelativeLayout) vi.findViewById(R.id.home_relative_waiting_games);
            TextView newChallengesTextView = (TextView) vi.findViewById(R.id.home_text_new_challenges);
            TextView waitingGamesTextView = (TextView) vi.findViewById(R.id.home_text_waiting_games);
            Button multiplayerButton = (Button) vi.findViewById(R.id.home_button_multiplayer);
            Button solomodeButton = (Button) vi.findViewById(R.id.home_button_solo);
            ImageView aboutImage = (ImageView) vi.findViewById(R.id.home_image_about);
            ImageView profileImage = (ImageView) vi.findViewById(R.id.home_image_profile);
            ImageView leaderboardImage = (ImageView) vi.findViewById(R.id.home_image_leaderboard);
            TextView runningGamesTextView = (TextView) vi.findViewById(R.id.home_text_running_games);

            newChallengesRelativeLayout.setClickable(true);
            newChallengesRelativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent invitationIntent = new Intent(activity, InvitationsActivity.class);
                    activity.startActivity(invitationIntent);
                }
            });

            // Opens the same invitations screen as the new-challenges notice but passes tab
            // position 1. The new-challenges click passes no extra, which leaves the starting tab
            // to InvitationsActivity.
            waitingGamesRelativeLayout.setClickable(true);
            waitingGamesRelativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent invitationIntent = new Intent(activity, InvitationsActivity.class);
                    invitationIntent.putExtra(InvitationsActivity.EXTRA_INITIAL_TAB_POSITION, 1);
                    activity.startActivity(invitationIntent);
                }
            });

            multiplayerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newGameIntent = new Intent(activity, NewGameActivity.class);
                    activity.startActivity(newGameIntent);
                }
            });

            solomodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The solo button starts no activity here; it hands off to the activity's
                    // createTrainingGame.
                    activity.createTrainingGame();
                }
            });

            aboutImage.setClickable(true);
            aboutImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AboutActivity.class);
                    activity.startActivity(intent);
                }
            });

            profileImage.setClickable(true);
            profileImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                }
            });

            leaderboardImage.setClickable(true);
            leaderboardImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LeaderboardActivity.class);
                    activity.startActivity(intent);
                }
            });
            
            runningGamesTextView.setClickable(true);
            runningGamesTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, RunningGamesActivity.class);
	                activity.startActivity(intent);
				}
			});
            
            //Display notification icon for new challenges
            List<Game> invitations = GamesManager.sharedInstance().getInvitations();
            // With one or more invitations the count fills the home_new_challenges format string
            // (3 invitations give that string with 3); with none the notice is INVISIBLE, which
            // unlike GONE keeps its space in the layout.
            if(invitations.size() > 0){
            	newChallengesTextView.setText(activity.getResources().getString(R.string.home_new_challenges,invitations.size()));
            	newChallengesRelativeLayout.setVisibility(View.VISIBLE);
            }else{
            	newChallengesRelativeLayout.setVisibility(View.INVISIBLE);
            }

            //Display notification icon for waiting games
            List<Game> waitingGames = GamesManager.sharedInstance().getWaitingGames();
            // Same rule as the invitations notice, with the waiting-game count and
            // home_waiting_games.
            if(waitingGames.size() > 0){
            	waitingGamesTextView.setText(activity.getResources().getString(R.string.home_waiting_games,waitingGames.size()));
            	waitingGamesRelativeLayout.setVisibility(View.VISIBLE);
            }else{
            	waitingGamesRelativeLayout.setVisibility(View.INVISIBLE);
            }
            
            //Display number of running games
            int runningGamesCount = GamesManager.sharedInstance().getRunningGames().size();
            // There is no else branch, so at zero the text keeps the visibility set in the layout;
            // this holds because the view was freshly inflated above.
            if(runningGamesCount > 0){
            	runningGamesTextView.setVisibility(View.VISIBLE);
            	runningGamesTextView.setText(activity.getResources().getString(R.string.home_running_games,runningGamesCount));	
			}

            // Get league from preferences
            int league = activity.mSharedPreferences.getInt(Constants.KEY_LEAGUE, 0);
            // The cached league, or 0 when none is stored, is shown first so the logo has an image
            // before the server answers. The player id below falls back to -1 when no login is
            // stored.
            setLeague(logoImage, league);
            // Get league from server
            final long playerId = activity.mSharedPreferences.getLong(Constants.KEY_LOGIN, -1);
            // Get player
            ServerUtils.sharedInstance().getPlayer(playerId, new Callback<Player>() {
                @Override
                public void onSuccess(Player player) {
                    // On success the logo and the stored league are both updated, so the next
                    // header build starts from this value; commit writes the preference
                    // synchronously. The Handler passed with the callback is bound to the looper
                    // of the thread running getView.
                    setLeague(logoImage, player.league);
                    SharedPreferences.Editor editor = activity.mSharedPreferences.edit();
                    editor.putInt(Constants.KEY_LEAGUE, player.league);
                    editor.commit();
                }
                @Override
                public void onFailure(Exception exception) {
                    // On failure only the stack trace is printed, and the logo keeps the cached
                    // league.
                    exception.printStackTrace();
                }
            }, new Handler());
        }
        else{
            //Running Game List Item
            Game game = GamesManager.sharedInstance().getRunningGameAtPosition(position - 1);
            // Rows after the header map to running games with an offset: position 1 reads running
            // game 0. The text uses the game_running string with the opponent's name; when it is
            // the player's turn the image is shown, otherwise the text is gray.
            vi = inflater.inflate(R.layout.list_game, null);
            TextView description=(TextView)vi.findViewById(R.id.list_game_description);
            ImageView profileImage=(ImageView) vi.findViewById(R.id.list_game_image);
            String desc="Game "+game.id+": "+game.getStatusName();
            if(game.opponent!=null && game.opponent.name!=null && game.opponent.name.length()>0)
                desc+=" with opponent "+game.opponent.name;
            desc=String.format(Locale.getDefault(),activity.getResources().getString(R.string.game_running),game.opponent.name);
            description.setText(desc);
            if(game.isMyTurn){
                profileImage.setVisibility(View.VISIBLE);
            }else{
                description.setTextColor(activity.getResources().getColor(R.color.gray));
            }
            // These rows carry the Game itself as their tag, while the header row sets no tag.
            vi.setTag(game);
        }
        return vi;
    }

    /**
     * Maps each league constant to its title drawable. An unknown value only logs an error and
     * leaves the image as it was, which for a header just inflated is the layout's default logo.
     */
    private void setLeague(ImageView logoImage, int league){
        switch(league) {
            case Player.NONE:
                logoImage.setImageResource(R.drawable.gametitle_blank);
                break;
            case Player.BRONZE:
                logoImage.setImageResource(R.drawable.gametitle_bronze);
                break;
            case Player.SILVER:
                logoImage.setImageResource(R.drawable.gametitle_silver);
                break;
            case Player.GOLD:
                logoImage.setImageResource(R.drawable.gametitle_gold);
                break;
            case Player.DIAMOND:
                logoImage.setImageResource(R.drawable.gametitle_diamond);
                break;
            default:logger.e("Unknown league");
                break;
        }
    }
}

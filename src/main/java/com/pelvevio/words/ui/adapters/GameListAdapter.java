package com.pelvevio.words.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Game;

import java.util.List;
import java.util.Locale;

/**
 * A subclass of BaseAdapter which displays games in a list
 */
public class GameListAdapter extends BaseAdapter {

	/**
	 * Activity in which this adapter used
	 */
    private Activity activity;
    
    /**
     * List of games
     */
    public List<Game> data;
    
    /**
     * Type of the games shown in this list, set as tag of each list element
     */
    private int mGameType;

    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;

    /**
     * Constructor initializing the parameters of this class
     * @param a activity which uses this class
     * @param d list of data important to this class
     * @param gameType
     * type of the games shown in this list
     */
    public GameListAdapter(Activity a, List<Game> d, int gameType) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGameType = gameType;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * This returns the position, not the Game; rows are tagged with mGameType rather than with the
     * game.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Generates a list element and assigns variables to textfields in order to display
     * @param position position of game in games list
     * @param convertView layout element of game item
     * @param parent
     * @return view to display in game item list
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Game game = data.get(position);

        View vi = inflater.inflate(R.layout.list_game, null);
        TextView description=(TextView)vi.findViewById(R.id.list_game_description);
        ImageView profileImage=(ImageView) vi.findViewById(R.id.list_game_image);
        // This default text is kept for every status other than 1 and 3.
        String desc="Game "+game.id+": "+game.getStatusName();
        if(game.opponent!=null && game.opponent.name!=null && game.opponent.name.length()>0)
            desc+=" with opponent "+game.opponent.name;
        // Status 1 rows use the invitation or waiting strings and status 3 rows with an opponent
        // use the running-game string; the text set earlier is replaced in both cases.
        switch(game.status){
	        case Game.STATUS_WAITING:
	        	if(game.isMyTurn){
	        		desc=String.format(Locale.getDefault(), activity.getResources().getString(R.string.game_invitation), game.opponent.name);
	        	}else{
	        		// Without an opponent, the random-opponent waiting text is shown, greyed out
	        		// like the waiting-for-friend text.
	        		if(game.opponent != null){
	                	desc=String.format(Locale.getDefault(),activity.getResources().getString(R.string.game_waiting_friend),game.opponent.name);
	            		description.setTextColor(activity.getResources().getColor(R.color.gray));
	        		}else{
	                	desc=activity.getResources().getString(R.string.game_waiting_random);
	            		description.setTextColor(activity.getResources().getColor(R.color.gray));
	        		}
	        	}
	        	break;
	        case Game.STATUS_RUNNING:
	        	desc="Game "+game.id+": "+game.getStatusName();
	            if(game.opponent!=null && game.opponent.name!=null && game.opponent.name.length()>0)
	                desc+=" with opponent "+game.opponent.name;
	            if(game.opponent!=null)
	                desc=String.format(Locale.getDefault(),activity.getResources().getString(R.string.game_running),game.opponent.name);
                // Only games where it is the player's turn show the image; all others are greyed
                // out.
                if(game.isMyTurn){
                	profileImage.setVisibility(View.VISIBLE);
                }else{
            		description.setTextColor(activity.getResources().getColor(R.color.gray));
                }
	        	break;
        }
        description.setText(desc);
        // Every row gets the same tag, the game type passed to the constructor, so a click handler
        // can tell which list it came from.
        vi.setTag(mGameType);
        return vi;
    }
}

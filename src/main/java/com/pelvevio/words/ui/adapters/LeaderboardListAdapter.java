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
import com.pelvevio.words.models.Player;
import com.pelvevio.words.utils.Logger;

import java.util.List;
import java.util.Locale;

/**
 * A subclass of BaseAdapter too show the data from a {@link List} object in a {@link android.widget.ListView}
 */
public class LeaderboardListAdapter extends BaseAdapter {

    /**
     * Activity in which this adapter used
     */
    private Activity activity;

    /**
     * List of players
     */
    public List<Player> data;

    /**
     * Used for displaying list elements in list form
     */
    private LayoutInflater inflater = null;
    /**
     * Module for logging methods' outputs
     */
    private Logger logger=Logger.getLogger(LeaderboardListAdapter.class);


    /**
     * Constructor initializing the parameters of this class
     * @param a activity which uses this class
     * @param d list of data (players) important to this class
     */
    public LeaderboardListAdapter(Activity a, List<Player> d ) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * This returns the position, not the Player; the Player is stored as the row's tag.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Generates a list element and assigns variables to textfields in order to display
     * @param position position of player in players list
     * @param convertView layout element of player item
     * @param parent
     * @return view to display in player item list
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Player player = data.get(position);

        // A fresh row is inflated on every call, so nothing from earlier rows carries over.
        View vi = inflater.inflate(R.layout.list_leaderboard, null);
        TextView name=(TextView)vi.findViewById(R.id.list_leaderboard_score_name);
        TextView score=(TextView)vi.findViewById(R.id.list_leaderboard_score_value);
        ImageView leagueImage=(ImageView) vi.findViewById(R.id.list_leaderboard_league_image);
        TextView rank=(TextView) vi.findViewById(R.id.list_leaderboard_rank);

        // Setting all values in list item
        name.setText(player.name);
        score.setText(String.format(Locale.getDefault(),activity.getResources().getString(R.string.profile_score),player.score));
        // League codes 0 to 4 choose the badge; any other value is logged and the layout's default
        // image stays.
        switch (player.league){
            case Player.NONE: leagueImage.setImageResource(R.drawable.badge_small_blank);
                break;
            case Player.BRONZE: leagueImage.setImageResource(R.drawable.badge_small_bronze);
                break;
            case Player.SILVER: leagueImage.setImageResource(R.drawable.badge_small_silver);
                break;
            case Player.GOLD: leagueImage.setImageResource(R.drawable.badge_small_gold);
                break;
            case Player.DIAMOND: leagueImage.setImageResource(R.drawable.badge_small_diamond);
                break;
            default:logger.e("Unknown league");
                break;
        }
        // The rank is the 1-based list position, so data must already be in leaderboard order;
        // position 0 shows "1".
        rank.setText(""+(position+1));

        vi.setTag(player);
        return vi;
    }
}

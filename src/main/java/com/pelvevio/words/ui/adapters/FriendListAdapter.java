package com.pelvevio.words.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * A subclass of BaseAdapter which displays friends in a list
 */
@SuppressLint("ViewHolder")
public class FriendListAdapter extends BaseAdapter {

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
    private Logger logger=Logger.getLogger(FriendListAdapter.class);

    /**
     * Constructor initializing the parameters of this class
     * @param a activity which uses this class
     * @param d list of data (players).
     */
    public FriendListAdapter(Activity a, List<Player> d ) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * This returns the position itself, not the Player; the Player is stored as the row's tag in
     * getView.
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

        // A new row is inflated on every call and convertView is not reused, so any view set only
        // inside a branch below starts from the layout's defaults.
        View vi = inflater.inflate(R.layout.list_friend, null);
        TextView name=(TextView)vi.findViewById(R.id.list_friend_score_name);
        TextView score=(TextView)vi.findViewById(R.id.list_friend_score_value);
        ImageView leagueImage=(ImageView) vi.findViewById(R.id.list_friend_league_image);
        TextView capitalName=(TextView)vi.findViewById(R.id.list_friend_text_capital);
        ImageView facebookImage=(ImageView) vi.findViewById(R.id.list_friend_image_facebook);


        // Setting all values in list item
        name.setText(player.name);
        score.setText(String.format(Locale.getDefault(),activity.getResources().getString(R.string.profile_score), player.score));
        // This guard keeps substring(0, 1) and charAt(0) from throwing on a null or empty name;
        // such a row keeps the layout's default initial and background.
        if (player.name != null && player.name.length() > 0) {
            capitalName.setText(player.name.substring(0, 1).toUpperCase(Locale.getDefault()));
            // The colour is keyed on the lowercased first letter, so "Anna" and "anna" get the
            // same colour.
            capitalName.setBackgroundColor(getColor(player.name.toLowerCase(Locale.getDefault()).charAt(0)));
        }

        if(player.facebookId != null && player.facebookId.length() > 0){
            // The Graph picture URL asks for a 100x100 image; Universal Image Loader loads it
            // asynchronously into facebookImage.
            String imgURI = "http://graph.facebook.com/"
                    + player.facebookId + "/picture?height=100&width=100";
            ImageLoader.getInstance().displayImage(imgURI, facebookImage);
            facebookImage.setVisibility(View.VISIBLE);
        }

        // League codes 0 to 4 map to the blank, bronze, silver, gold and diamond badges; any other
        // value is logged and the layout's default image stays.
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

        vi.setTag(player);
        return vi;
    }

    /**
     * Picks one of five colours by the character code modulo 5; for example 'a' is 97, 97 % 5 = 2,
     * giving #69D2E7. A char is never negative, so index is always 0 to 4.
     */
    private int getColor(char c){
        int color;
        int index = c % 5;

        switch (index) {
            case 0:
                color = Color.parseColor("#EB2727");
                break;
            case 1:
                color = Color.parseColor("#FDBD33");
                break;
            case 2:
                color = Color.parseColor("#69D2E7");
                break;
            case 3:
                color = Color.parseColor("#E0E4CC");
                break;
            case 4:
                color = Color.parseColor("#FA6900");
                break;
            default:
                color = Color.parseColor("#FA6900");
        }

        return color;
    }
}

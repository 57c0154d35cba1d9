/*
 * Holds a player's identity and stats. A player is built from a server id and name, from server
 * JSON, or from a Facebook user. It is passed between screens as a Parcel, or stored through Java
 * serialization inside a Game.
 */
package com.pelvevio.words.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.model.GraphUser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Player implements Parcelable, Serializable {

	private static final long serialVersionUID = -5604341310983734481L;

	/**
	 * league holds one of these rank codes. NONE, being 0, is also the value left when the JSON
	 * gives no league.
	 */
	public static final int NONE = 0;
	public static final int BRONZE = 1;
	public static final int SILVER = 2;
	public static final int GOLD = 3;
	public static final int DIAMOND = 4;

	public long id;
	public String facebookId;
	public String name;
	public int score;
	public int client;
	public int victories;
	public int losses;
	public int league;

	/**
	 * client is set to -1 here, while the other constructors leave it at 0.
	 */
	public Player(long id, String name) {
		this.id = id;
		this.name = name;
		this.client = -1;
	}

    public Player(JSONObject player) {
         try {
             this.id = player.getLong("id");
             this.name = player.getString("name");
             // Stats are optional, and absent keys leave score, league, victories and losses at 0.
             // A missing id or name stops parsing at that point, and the remaining fields keep
             // their defaults.
             if (player.has("score")){
                 this.score = player.getInt("score");
             }
             if (player.has("league")){
                 this.league = player.getInt("league");
             }
             if (player.has("victories")){
                 this.victories = player.getInt("victories");
             }
             if (player.has("losses")){
                 this.losses = player.getInt("losses");
             }
         } catch (JSONException e) {
             e.printStackTrace();
         }
     }

    /**
     * Only the Facebook id and name are set, so the server id stays 0.
     */
    public Player(GraphUser facebookUser) {
        this.facebookId = facebookUser.getId();
        this.name = facebookUser.getName();
    }

    /**
     * Reads the flat player_id and player_name keys. Unlike the JSON constructor, it throws
     * instead of logging when a key is missing.
     */
    public static Player playerFromJSON(JSONObject rawPlayer) throws JSONException {
        long id = rawPlayer.getLong("player_id");
        String name = rawPlayer.getString("player_name");
        return new Player(id, name);
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor field by field.
		dest.writeLong(this.id);
		dest.writeString(this.facebookId);
		dest.writeString(this.name);
		dest.writeInt(this.score);
		dest.writeInt(this.client);
		dest.writeInt(this.victories);
		dest.writeInt(this.losses);
		dest.writeInt(this.league);
	}

	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		public Player createFromParcel(Parcel in) {
			return new Player(in);
		}

		public Player[] newArray(int size) {
			return new Player[size];
		}
	};

	private Player(Parcel in) {
		this.id = in.readLong();
		this.facebookId = in.readString();
		this.name = in.readString();
		this.score = in.readInt();
		this.client = in.readInt();
		this.victories = in.readInt();
		this.losses = in.readInt();
		this.league = in.readInt();
	}
}

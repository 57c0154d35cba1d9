/*
 * Models one game between the local player and an opponent. A game is built directly, from server
 * JSON, or by restoring a saved copy. The JSON constructor works out the opponent and whose turn
 * it is relative to the given local player id. Games move between screens as Parcels, whose write
 * and read orders must match. They are saved in SharedPreferences through Java serialization,
 * under one key per game id. History can be flattened to a comma-separated string and split back.
 */
package com.pelvevio.words.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvevio.words.utils.Constants;
import com.pelvevio.words.utils.Logger;
import com.pelvevio.words.utils.ObjectSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game implements Parcelable, Serializable {
	
	private static final long serialVersionUID = -3348282219447001080L;
	private static final Logger logger = Logger.getLogger(Game.class);

	/**
	 * status holds one of these codes, and getStatusName maps each code to a display label,
	 * returning an empty string for any other value.
	 */
	public static final int STATUS_INACTIVE = 0;
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_INVITED = 2;
	public static final int STATUS_RUNNING = 3;
	public static final int STATUS_FINISHED = 4;

	public static final String HISTORY_SEPARATOR = ",";

	public long id;
	public int status;
	public Player opponent;
	public String seed;

	public boolean isMyTurn;
	public List<String> history;
	public String languageCode;

	public int winnerScoreChange;
	public int loserScoreChange;


	/**
	 * history starts empty and opponent starts null, while seed and both score changes keep their
	 * default values.
	 */
	public Game(long id, int status, String languageCode, boolean isMyTurn) {
		this.id = id;
		this.status = status;
        this.languageCode = languageCode;
		this.history = new ArrayList<String>();
        this.isMyTurn = isMyTurn;
	}
	
	public Game(JSONObject jsonGame, long playerId) {
		// Each step has its own try, so a missing field keeps its default and later fields are
		// still read. For example, a game without "history" still gets its opponent and turn.
		try {
			this.id = jsonGame.getLong("id");
			this.status = jsonGame.getInt("status");
            this.languageCode = jsonGame.getString("language");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.history = new ArrayList<String>();
		try {
			JSONArray historyJSON = jsonGame.getJSONArray("history");
            // The JSON array is read from its last item to its first, so ["a","b","c"] becomes the
            // history [c, b, a].
            for (int i=(historyJSON.length() -1); i>=0; --i){
				this.history.add(historyJSON.getString(i));
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}

        try {
            JSONObject firstPlayerJSON = jsonGame.getJSONObject("first_player");
            JSONObject secondPlayerJSON = jsonGame.getJSONObject("second_player");

            Player firstPlayer = new Player(firstPlayerJSON);
            Player secondPlayer = new Player(secondPlayerJSON);

			// The first player is the opponent unless their id matches the local id, in which case
			// the second player is chosen. A missing "first_player" or "second_player" key leaves
			// opponent null.
			if (firstPlayer.id != playerId){
                this.opponent = firstPlayer;
            } else if (secondPlayer != null){
                this.opponent = secondPlayer;
            }
        }
        catch (JSONException e) {}

        try {
            long lastPlayerId = jsonGame.getLong("last_player_id");
            // It is the local player's turn when someone else moved last.
            if (lastPlayerId != playerId){
				this.isMyTurn = true;
            } else {
				this.isMyTurn = false;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Score changes are read only for finished games; otherwise they stay 0.
        if (this.status == STATUS_FINISHED){
			try {
				this.winnerScoreChange = jsonGame.getInt("winner_score_change");
				this.loserScoreChange = jsonGame.getInt("loser_score_change");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly, since a Parcel carries no
		// field names.
		dest.writeLong(this.id);
		dest.writeInt(this.status);
        dest.writeString(this.languageCode);
		dest.writeParcelable(this.opponent, 222);
		dest.writeString(this.seed);
        dest.writeByte((byte) (isMyTurn ? 1 : 0));
        dest.writeStringList(this.history);
		dest.writeInt(this.winnerScoreChange);
		dest.writeInt(this.loserScoreChange);
	}
	
	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
		public Game createFromParcel(Parcel in) {
			return new Game(in);
		}

		public Game[] newArray(int size) {
			return new Game[size];
		}
	};

	private Game(Parcel in) {
		this.id = in.readLong();
		this.status = in.readInt();
        this.languageCode = in.readString();
		this.opponent = in.readParcelable(this.getClass().getClassLoader());
		this.seed = in.readString();
        // isMyTurn travels as one byte, 1 for true and 0 for false.
        this.isMyTurn = in.readByte() == 1;
        this.history = new ArrayList<String>();
        in.readStringList(this.history);
		this.winnerScoreChange = in.readInt();
		this.loserScoreChange = in.readInt();
    }

    /**
     * Joins history with the separator and no trailing comma. For example, [cat, cot, cog] gives
     * "cat,cot,cog", and an empty history gives "".
     */
    public String parseHistory() {
        String res = "";
        int counter = 0;
        for (String word : this.history){
            if (counter > 0){
                res += Game.HISTORY_SEPARATOR + word;
            } else {
                res += word;
            }
            counter++;
        }
        logger.v("Parse history: " + res);

        return res;
    }

    public void computeHistory(String rawHistory) {
        logger.v("Raw history: " +rawHistory);
        // Reverses parseHistory for words without commas. An empty string splits into one empty
        // word, so the count becomes 1, not 0. The list from Arrays.asList has a fixed size, so
        // words cannot be added to it afterwards.
        this.history = Arrays.asList(rawHistory.split(Game.HISTORY_SEPARATOR));
        logger.v("Count: " + this.history.size());
    }

	public String getStatusName() {
        String s;
        switch (status){
            case Game.STATUS_INACTIVE:
                s = "Inactive";
                break;

            case Game.STATUS_WAITING:
                s = "Waiting";
                break;

            case Game.STATUS_INVITED:
                s = "Invited";
                break;

            case Game.STATUS_RUNNING:
                s = "Running";
                break;

            case Game.STATUS_FINISHED:
                s = "Finished";
                break;

            default:
                s = "";
                break;
        }

		return s;
	}

	/**
	 * Stores the whole game, opponent included, under the KEY_GAME constant with the id appended.
	 * commit writes synchronously.
	 */
	public void save(Context context) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(Constants.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String serializedGame = ObjectSerializer.serialize(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Constants.KEY_GAME+this.id, serializedGame);
			editor.commit();
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads back what save stored under the same key, with "none" as the default when nothing is
	 * stored. Returns null if deserializing throws an IOException.
	 */
	public static Game createFromId(Context context, long id) {
		Game game = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences(Constants.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String res = prefs.getString(Constants.KEY_GAME+id, "none");
			logger.i("Saved game: " + res);
			game = (Game) ObjectSerializer.deserialize(res);
			String msg = "Saved game id: " + game.id + " status " + game.status;
			if (game.opponent != null){
				msg += " opponent " + game.opponent.name;
			}
			logger.i(msg);
		}
		catch (IOException e){
			e.printStackTrace();
		}
		return game;
	}
}

/*
 * Keeps the player's games in memory in four lists: running, waiting, invitations and finished. It
 * moves each Game between those lists as game events arrive. updateGames fetches the player's
 * games through ServerUtils, and parseJSONGames then replaces all four lists with new ones built
 * from the answer. After that rebuild, lists taken earlier from the getters are no longer the ones
 * this class holds. Each event method finds a game by id in one list, sets its status, then moves
 * it to another list or drops it.
 */
package com.pelvevio.words.utils;

import android.app.Activity;
import android.os.Handler;

import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.models.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesManager {
	private static final Logger logger = Logger.getLogger(GamesManager.class);

	private List<Game> mRunningGameList;
	private List<Game> mWaitingGameList;
	private List<Game> mInvitationGameList;
	private List<Game> mFinishedGameList;

	/**
	 * Created lazily by sharedInstance(). The constructor is public, so separate instances can
	 * exist too.
	 */
	private static GamesManager sharedInstance;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static GamesManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new GamesManager();
		}

		return sharedInstance;
	}

	public GamesManager() {
		mRunningGameList = new ArrayList<Game>();
		mWaitingGameList = new ArrayList<Game>();
		mInvitationGameList = new ArrayList<Game>();
		mFinishedGameList = new ArrayList<Game>();
	}

	public List<Game> getRunningGames() {
		return mRunningGameList;
	}

	public List<Game> getWaitingGames() {
		return mWaitingGameList;
	}

	public List<Game> getInvitations() {
		return mInvitationGameList;
	}

	public List<Game> getFinishedGames() {
		return mFinishedGameList;
	}

	/**
	 * Returns null, rather than throwing, when position is at or past the end. For example, with 3
	 * running games, position 3 gives null.
	 */
	public Game getRunningGameAtPosition(int position) {
		return mRunningGameList != null && position < mRunningGameList.size() ? mRunningGameList
				.get(position) : null;
	}

	public Game getWaitingGameAtPosition(int position) {
		return mWaitingGameList != null && position < mWaitingGameList.size() ? mWaitingGameList
				.get(position) : null;
	}

	public Game getInvitationAtPosition(int position) {
		return mInvitationGameList != null && position < mInvitationGameList.size() ? mInvitationGameList
				.get(position) : null;
	}

	public Game getFinishedGameAtPosition(int position) {
		return mFinishedGameList != null && position < mFinishedGameList.size() ? mFinishedGameList
				.get(position) : null;
	}

	/**
	 * The loop keeps scanning after a match, so if an id appears twice the last match is used.
	 * Removal waits until after the loop because removing inside a for-each would throw
	 * ConcurrentModificationException.
	 */
	public void wonGame(long gameId) {
		Game foundGame = null;
		for (Game game : mRunningGameList) {
			if (game.id == gameId) {
				foundGame = game;
			}
		}
		if (foundGame != null) {
			// 4: game ended
			foundGame.status = Game.STATUS_FINISHED;
			mRunningGameList.remove(foundGame);
			mFinishedGameList.add(foundGame);
		}
	}

	/**
	 * Unlike challenge, no duplicate-id check is made, so a repeated invitation is added twice.
	 */
	public void addInvitation(long gameId, Player opponent, String languageCode) {
		// 1: game created
		Game game = new Game(gameId, Game.STATUS_WAITING,
				languageCode, true);
		game.opponent = opponent;

		mInvitationGameList.add(game);
	}

	/**
	 * If a game with the same id is already waiting, the new object is ignored and the existing
	 * one is kept.
	 */
	public void challenge(Game game) {
		for (Game existingGame : mWaitingGameList) {
			if (game.id == existingGame.id) {
				return;
			}
		}
		mWaitingGameList.add(game);
	}

	/**
	 * Moves a game from waiting to running; an id not found in the waiting list changes nothing.
	 */
	public void challengeAccepted(long gameId) {
		Game foundGame = null;
		for (Game game : mWaitingGameList) {
			if (game.id == gameId) {
				foundGame = game;
			}
		}
		if (foundGame != null) {
			// 3: game accepted
			foundGame.status = Game.STATUS_RUNNING;
			mWaitingGameList.remove(foundGame);
			mRunningGameList.add(foundGame);
		}
	}

	/**
	 * The declined game is marked finished and removed from waiting, but it is not added to the
	 * finished list.
	 */
	public void challengeDeclined(long gameId) {
		Game foundGame = null;
		for (Game game : mWaitingGameList) {
			if (game.id == gameId) {
				foundGame = game;
			}
		}
		if (foundGame != null) {
			foundGame.status = Game.STATUS_FINISHED;
			mWaitingGameList.remove(foundGame);
		}
	}

	/**
	 * The same move as challengeAccepted, but taken from the invitation list, so it applies to
	 * games the opponent started.
	 */
	public void acceptChallenge(long gameId) {
		Game foundGame = null;
		for (Game game : mInvitationGameList) {
			if (game.id == gameId) {
				foundGame = game;
			}
		}
		if (foundGame != null) {
			foundGame.status = Game.STATUS_RUNNING;
			mInvitationGameList.remove(foundGame);
			mRunningGameList.add(foundGame);
		}
	}

	/**
	 * Like challengeDeclined, the game is dropped and not kept among the finished games.
	 */
	public void declineChallenge(long gameId) {
		Game foundGame = null;
		for (Game game : mInvitationGameList) {
			if (game.id == gameId) {
				foundGame = game;
			}
		}
		if (foundGame != null) {
			foundGame.status = Game.STATUS_FINISHED;
			mInvitationGameList.remove(foundGame);
		}
	}

	/**
	 * Gets the Game with the given ID. We traverse through the running,
	 * waiting and invitation games looking for a Game with matching ID, and
	 * return the Game that we find. If we don't find one return null.
	 */
	public Game getGameForId(long id) {
		// Lists are searched in this order, so an id present in both running and waiting returns
		// the running copy.
		for (Game game: mRunningGameList) {
            if (game.id == id) {
            	return game;
            }
        }
		for (Game game: mWaitingGameList) {
            if (game.id == id) {
            	return game;
            }
        }
		for (Game game: mInvitationGameList) {
            if (game.id == id) {
            	return game;
            }
        }
		// game not found for the given gameId
		return null;
	}

	/**
	 * On success, only games from the server answer remain in the lists; local changes made since
	 * the last fetch are not merged in. The handler is passed on to ServerUtils.getGames.
	 */
	public void updateGames(final Callback<Boolean> callback, final long playerId, Handler handler) {
		ServerUtils.sharedInstance().getGames(playerId, new Callback<ServerResponse>() {
			@Override
			public void onSuccess(ServerResponse result) {
				// The lists are rebuilt before the callback reports true. On failure, or an answer
				// that is not a list of games, the callback reports the failure.
				try {
					parseJSONGames(result.rawResponse, playerId);
					callback.onSuccess(true);
				} catch (JSONException e) {
					// Sends JSON errors down the same failure path as network errors, so the
					// caller handles both in one place.
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		}, handler);
	}

	/**
	 * Only the waiting list is searched. A found game is moved to running whatever status value is
	 * passed in. save is called before the list move.
	 */
	public void updateGame(Activity activity, long gameId, Player opponent,
			int status) {
		Game foundGame = null;
		for (Game game : mWaitingGameList) {
			if (game.id == gameId) {
				foundGame = game;
			}
		}
		// we did not find the game, log an error
		if (foundGame == null) {
			logger.e("Did not find game");
		} else {
			foundGame.status = status;
			foundGame.opponent = opponent;
			foundGame.save(activity);
			mWaitingGameList.remove(foundGame);
			mRunningGameList.add(foundGame);
		}
	}

	/**
	 * Only running games get answers. For example, history [b, a] plus word c becomes [c, b, a].
	 * game.history then points at a new list object.
	 */
	public void addedAnswerToGame(long gameId, String word) {
		for (Game game : mRunningGameList) {
			if (game.id == gameId) {
				if (game.history == null) {
					game.history = new ArrayList<String>();
				}

				// put the new answer first so that newest answers come first
				List<String> history = new ArrayList<String>();
				history.add(word);

				history.addAll(game.history);

				game.history = history;
			}
		}
	}

	/**
	 * The lists are reset only after the top-level array parses, so a malformed answer leaves the
	 * old lists untouched. An element that fails later in the loop leaves partly filled new lists
	 * in place before rethrowing.
	 */
	private void parseJSONGames(String rawResponse, long playerId) throws JSONException {
		try {
			JSONArray gamesJSON = new JSONArray(rawResponse);
			mRunningGameList = new ArrayList<Game>();
			mWaitingGameList = new ArrayList<Game>();
			mInvitationGameList = new ArrayList<Game>();
			mFinishedGameList = new ArrayList<Game>();
			for (int i = 0; i < gamesJSON.length(); i++) {
				JSONObject gameJSON = gamesJSON.getJSONObject(i);
				Game newGame = new Game(gameJSON, playerId);
				switch (newGame.status) {
				case Game.STATUS_WAITING:
					// A waiting game where it is this player's turn to act counts as an
					// invitation; otherwise the player is waiting on the opponent. Statuses not
					// matched by any case are dropped.
					if (newGame.isMyTurn)
						mInvitationGameList.add(newGame);
					else
						mWaitingGameList.add(newGame);
					break;
				case Game.STATUS_RUNNING:
					mRunningGameList.add(newGame);
					break;
				case Game.STATUS_FINISHED:
					mFinishedGameList.add(newGame);
					break;
				}
			}
			sortRunningGames();

		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void sortRunningGames() {
		// sort the running games so that games in which it's your turn go first
		Collections.sort(mRunningGameList, new Comparator<Game>() {
			@Override
			public int compare(Game game1, Game game2) {
				// Returns 1 when only game2 is the player's turn, which puts game2 first.
				// Collections.sort is stable, so server order is kept within each group. For
				// example, [A(not my turn), B(my turn), C(my turn)] becomes [B, C, A].
				return (game2.isMyTurn ? 1 : 0) - (game1.isMyTurn ? 1 : 0);
			}
		});
	}
}

/*
 * Wraps the game server's HTTP API in asynchronous calls for players, games, challenges and the
 * leaderboard. Each public method builds a relative path, and for POST and PUT a JSON body, then
 * passes them to standardRequest. standardRequest runs the call on a new thread, reads the whole
 * response body, and posts the callback to the caller's Handler. A process-wide flag lets one
 * request use the shared client at a time, and waiting requests retry every 500 ms. Some methods
 * wrap the caller's callback so they can parse the raw JSON into Player objects before passing the
 * result on.
 */
package com.pelvevio.words.utils;

import android.os.Handler;

import com.pelvevio.words.interfaces.Callback;
import com.pelvevio.words.models.Player;
import com.pelvevio.words.models.ServerResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers get the single instance through sharedInstance(). The per-endpoint methods share the
 * HttpClient it creates.
 */
public class ServerUtils {

	/**
	 * Internal selectors for the HTTP verb. standardRequest and getHttpCode switch on them, so a
	 * new verb needs a case in both.
	 */
	private static final int CODE_GET = 0;
	private static final int CODE_POST = 1;
	private static final int CODE_PUT = 2;

	/**
	 * Paths are appended to IP in standardRequest. The %d and %s placeholders are filled with
	 * String.format before the request is queued.
	 */
	private static final String PATH_PLAYER_GET = "/player/%d/";
	private static final String PATH_PLAYER_NEW = "/player/new/";
	private static final String PATH_PLAYER_UPDATE = "/player/%d/";
	private static final String PATH_PLAYER_SEARCH = "/player/search/?name=%s";

	private static final String PATH_PLAYERS_SEARCH = "/players/search/";
	private static final String PATH_PLAYERS_DETAIL = "/players/detail/";
	private static final String PATH_PLAYERS_SEARCH_FACEBOOK = "/players/search/facebook/";

	private static final String PATH_GET_GAMES = "/games/%d/";

	private static final String PATH_GAME_NEW = "/game/new/";
	private static final String PATH_GAME_REFRESH = "/game/%d/";
	private static final String PATH_GAME_INIT = "/game/%d/init/";
	private static final String PATH_GAME_SUBMIT = "/game/%d/submit/";
	private static final String PATH_GAME_CHALLENGE = "/game/challenge/";
	private static final String PATH_GAME_CHALLENGE_ACCEPT = "/game/challenge/accept/%d/";
	private static final String PATH_GAME_CHALLENGE_DECLINE = "/game/challenge/decline/%d/";

	private static final String PATH_LEADERBOARD = "/leaderboard/";

	private static Logger logger = Logger.getLogger(ServerUtils.class);
	public static String IP = "server.example";
	/**
	 * Read only once, when the shared instance is first built. Changing it afterwards does not
	 * affect the existing client.
	 */
	public static int PORT = 80;

	/**
	 * Created lazily on the first sharedInstance() call.
	 */
	private static ServerUtils sharedInstance = null;

	/**
	 * Builds the client on first use with PORT and a 10 s connection timeout. Later calls return
	 * the same object whatever PORT now holds.
	 */
	public static ServerUtils sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ServerUtils();
			sharedInstance.client = new HttpClientWithPort(PORT);
			// Only the connection timeout is set here. No read timeout is configured in this
			// class.
			HttpConnectionParams.setConnectionTimeout(
					sharedInstance.client.getParams(), TIMEOUT_MILLISEC);
		}
		return sharedInstance;
	}

	/**
	 * Set only by sharedInstance(), so an instance created any other way has a null client.
	 */
	private HttpClient client;

	private static final int TIMEOUT_MILLISEC = 10000;
	/**
	 * Static and public, so it guards every request in the process. standardRequest sets it with
	 * compareAndSet and clears it after the response is handled or an exception is caught.
	 */
	public static final AtomicBoolean connectionUsed = new AtomicBoolean(false);
	/**
	 * Milliseconds a request thread sleeps before it tries again to take connectionUsed.
	 */
	protected static final int DELAY_WAITING = 500;

	/**
	 * POSTs a new player. The Facebook fields are sent only when both the id and the token are
	 * non-null, so passing one without the other sends neither. A JSONException is reported to
	 * callback.onFailure directly on the calling thread, not through the handler.
	 */
	public void createUser(String playerName, String facebookId,
			String facebookToken, final Callback<ServerResponse> callback,
			final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = PATH_PLAYER_NEW;

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("player_name", playerName);
			parameters.put("client", 1);
			parameters.put("token", GoogleCloudMessagingUtils.getId());
			if (facebookId != null && facebookToken != null) {
				parameters.put("facebook_id", facebookId);
				parameters.put("facebook_token", facebookToken);
			}

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * PUTs to the player's own path. If facebookId is null, JSONObject.put removes the key, so the
	 * body is an empty object "{}".
	 */
	public void updateUser(final long playerId, String facebookId,
			final Callback<ServerResponse> callback, final Handler handler) {
		int httpCode = CODE_PUT;
		String relativeUrl = String.format(Locale.getDefault(),
				PATH_PLAYER_UPDATE, playerId);

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("facebook_id", facebookId);

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * GETs the player's game list. The raw ServerResponse is passed on unparsed.
	 */
	public void getGames(long playerId,
			final Callback<ServerResponse> callback, final Handler handler) {
		int httpCode = CODE_GET;
		String relativeUrl = String.format(Locale.getDefault(), PATH_GET_GAMES,
				playerId);

		standardRequest(httpCode, relativeUrl, null, callback, handler);
	}

	/**
	 * The name is URL-encoded as UTF-8 before it goes into the query string, so "Ann Lee" becomes
	 * "Ann+Lee".
	 */
	public void searchPlayer(String playerName,
			final Callback<ServerResponse> callback, final Handler handler) {
		int httpCode = CODE_GET;
		String playerNameEscaped;
		try {
			// UTF-8 is always supported, so this catch is a formality. If it did fire, the failure
			// is delivered synchronously and no request is made.
			playerNameEscaped = URLEncoder.encode(playerName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			callback.onFailure(e);
			return;
		}
		String relativeUrl = String.format(Locale.getDefault(),
				PATH_PLAYER_SEARCH, playerNameEscaped);

		standardRequest(httpCode, relativeUrl, null, callback, handler);
	}

	/**
	 * POSTs a JSON array of names and converts the reply into a list of Player objects with only
	 * id and name set.
	 */
	public void searchPlayers(Collection<String> playerNames,
			final Callback<List<Player>> callback, final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = PATH_PLAYERS_SEARCH;

		JSONArray parameters = new JSONArray();
		for (String playerName : playerNames) {
			parameters.put(playerName);
		}

		// The wrapper's onSuccess runs on the handler's thread, so JSON parsing happens there. It
		// is reached for any HTTP status, including error codes.
		standardRequest(httpCode, relativeUrl, parameters,
				new Callback<ServerResponse>() {

					@Override
					public void onSuccess(ServerResponse result) {
						try {
							JSONArray response = new JSONArray(
									result.rawResponse);

							List<Player> returnValue = new ArrayList<>();
							for (int index = 0; index < response.length(); index++) {
								JSONObject obj = response.getJSONObject(index);
								// Any entry carrying an "exists" key is skipped. For three names
								// where one entry has "exists", the callback gets a list of two
								// players, so list positions do not line up with the input.
								if (obj.has("exists"))
									logger.v("Player " + obj.getString("name")
											+ " does not exist (anymore?)");
								else {
									final long id = obj.getLong("id");
									final String name = obj.getString("name");
									final Player player = new Player(id, name);
									returnValue.add(player);
								}
							}
							// A JSONException from any entry aborts the whole list and goes to the
							// caller's onFailure instead.
							callback.onSuccess(returnValue);
						} catch (JSONException e) {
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
	 * Same flow as searchPlayers, but keyed by Facebook id. Each returned Player also gets its
	 * facebookId copied from the response.
	 */
	public void searchPlayersFacebook(Collection<String> playerFacebookIds,
			final Callback<List<Player>> callback, final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = PATH_PLAYERS_SEARCH_FACEBOOK;

		JSONArray parameters = new JSONArray();
		for (String playerFacebookId : playerFacebookIds) {
			parameters.put(playerFacebookId);
		}

		standardRequest(httpCode, relativeUrl, parameters,
				new Callback<ServerResponse>() {

					@Override
					public void onSuccess(ServerResponse result) {
						try {
							JSONArray response = new JSONArray(
									result.rawResponse);

							List<Player> returnValue = new ArrayList<>();
							for (int index = 0; index < response.length(); index++) {
								JSONObject obj = response.getJSONObject(index);
								// Missing players are identified in the skip path by
								// "facebook_id", because a skipped entry may not have a usable
								// name.
								if (obj.has("exists"))
									logger.v("Player "
											+ obj.getString("facebook_id")
											+ " does not exist (anymore?)");
								else {
									final long id = obj.getLong("id");
									final String name = obj.getString("name");
									final String facebookId = obj
											.getString("facebook_id");
									final Player player = new Player(id, name);
									player.facebookId = facebookId;
									returnValue.add(player);
								}
							}
							callback.onSuccess(returnValue);
						} catch (JSONException e) {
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
	 * GETs one player and fills score, client, victories, losses and league. A missing field makes
	 * the getter throw, and the whole result becomes a failure.
	 */
	public void getPlayer(long playerId, final Callback<Player> callback,
			final Handler handler) {
		int httpCode = CODE_GET;
		String relativeUrl = String.format(Locale.getDefault(),
				PATH_PLAYER_GET, playerId);

		// The server's status code is not checked here. An error body that is not a JSON object
		// surfaces as a JSONException through onFailure.
		standardRequest(httpCode, relativeUrl, null,
				new Callback<ServerResponse>() {

					@Override
					public void onSuccess(ServerResponse result) {
						try {
							JSONObject response = new JSONObject(
									result.rawResponse);

							final long id = response.getLong("id");
							final String name = response.getString("name");
							final int score = response.getInt("score");
							final int client = response.getInt("client");
							final int victories = response.getInt("victories");
							final int losses = response.getInt("losses");
							final int league = response.getInt("league");
							final Player player = new Player(id, name);
							player.score = score;
							player.client = client;
							player.victories = victories;
							player.losses = losses;
							player.league = league;

							callback.onSuccess(player);
						} catch (JSONException e) {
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
	 * POSTs a JSON array of ids and returns full player details. Skipped "exists" entries shorten
	 * the list, as in searchPlayers.
	 */
	public void getPlayersDetail(Collection<Long> playerIds,
			final Callback<List<Player>> callback, final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = PATH_PLAYERS_DETAIL;

		JSONArray parameters = new JSONArray();
		for (Long playerId : playerIds) {
			parameters.put(playerId);
		}

		standardRequest(httpCode, relativeUrl, parameters,
				new Callback<ServerResponse>() {

					@Override
					public void onSuccess(ServerResponse result) {
						try {
							JSONArray response = new JSONArray(
									result.rawResponse);

							List<Player> returnValue = new ArrayList<>();
							for (int index = 0; index < response.length(); index++) {
								JSONObject obj = response.getJSONObject(index);
								// For a skipped entry the id is read from the entry itself, so the
								// server must echo "id" even for players that no longer exist.
								if (obj.has("exists"))
									logger.v("Player " + obj.getLong("id")
											+ " does not exist (anymore?)");
								else {
									final long id = obj.getLong("id");
									final String name = obj.getString("name");
									final int score = obj.getInt("score");
									final int client = obj.getInt("client");
									final int league = obj.getInt("league");
									final int victories = obj.getInt("victories");
									final int losses = obj.getInt("losses");
									final Player player = new Player(id, name);
									player.score = score;
									player.client = client;
									player.league = league;
									player.victories = victories;
									player.losses = losses;

									// facebook_id is optional here, unlike in
									// searchPlayersFacebook. Players without it keep whatever
									// default Player gives that field.
									if (obj.has("facebook_id")) {
										final String facebookId = obj
												.getString("facebook_id");
										player.facebookId = facebookId;
									}
									returnValue.add(player);
								}
							}
							callback.onSuccess(returnValue);
						} catch (JSONException e) {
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
	 * POSTs a new game with the player, the precomputed word seed and the language. The raw
	 * response is returned to the caller.
	 */
	public void createGame(String language, long playerId,
			String wordSeedComputed, final Callback<ServerResponse> callback,
			final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = PATH_GAME_NEW;

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("player_id", playerId);
			parameters.put("word_seed", wordSeedComputed);
			parameters.put("language", language);

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * POSTs a challenge. The opponent is named by at most one key, chosen below.
	 */
	public void challengeFriend(long playerId, long friendId,
			String facebookId, String language,
			final Callback<ServerResponse> callback, final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = PATH_GAME_CHALLENGE;

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("player_id", playerId);
			// friendId wins when it is positive. Otherwise a non-empty facebookId is used. With
			// friendId 0 and a null or empty facebookId, the body carries neither key.
			if (friendId > 0)
				parameters.put("friend_id", friendId);
			else if (facebookId != null && facebookId.length() > 0)
				parameters.put("facebook_id", facebookId);
			parameters.put("language", language);

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * The challenge id goes in the path and the player id and seed go in the body. The reply is
	 * returned unparsed.
	 */
	public void acceptChallenge(long playerId, long challengeId,
			String wordSeedComputed, final Callback<ServerResponse> callback,
			final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = String.format(Locale.getDefault(),
				PATH_GAME_CHALLENGE_ACCEPT, challengeId);

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("player_id", playerId);
			parameters.put("word_seed", wordSeedComputed);

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * Only the player id is sent in the body. The challenge id is in the path.
	 */
	public void declineChallenge(long playerId, long challengeId,
			final Callback<ServerResponse> callback, final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = String.format(Locale.getDefault(),
				PATH_GAME_CHALLENGE_DECLINE, challengeId);

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("player_id", playerId);

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * POSTs the player's initial seed and word for an existing game.
	 */
	public void initGame(long gameId, long playerId, String wordSeed,
			String word, final Callback<ServerResponse> callback,
			final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = String.format(Locale.getDefault(), PATH_GAME_INIT,
				gameId);

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("player_id", playerId);
			parameters.put("word_seed", wordSeed);
			parameters.put("word", word);

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * POSTs the player's word with a "valid" flag for the game named in the path.
	 */
	public void submitGame(long gameId, long playerId, boolean isValid,
			String word, final Callback<ServerResponse> callback,
			final Handler handler) {
		int httpCode = CODE_POST;
		String relativeUrl = String.format(Locale.getDefault(),
				PATH_GAME_SUBMIT, gameId);

		JSONObject parameters = new JSONObject();
		try {
			parameters.put("player_id", playerId);
			// Sent as a JSON boolean, not a string.
			parameters.put("valid", isValid);
			parameters.put("word", word);

			standardRequest(httpCode, relativeUrl, parameters, callback,
					handler);

		} catch (JSONException e) {
			callback.onFailure(e);
			e.printStackTrace();
		}
	}

	/**
	 * GETs the current state of one game. The raw response is returned.
	 */
	public void refreshGame(long gameId, final Callback<ServerResponse> callback,
			final Handler handler) {
		int httpCode = CODE_GET;
		String relativeUrl = String.format(Locale.getDefault(),
				PATH_GAME_REFRESH, gameId);

		standardRequest(httpCode, relativeUrl, null, callback, handler);
	}

	/**
	 * GETs the leaderboard. Parsing each entry is delegated to the Player(JSONObject) constructor,
	 * and entries are kept in server order.
	 */
	public void getLeaderboard(final Callback<List<Player>> callback,
			final Handler handler) {
		int httpCode = CODE_GET;
		String relativeUrl = PATH_LEADERBOARD;

		standardRequest(httpCode, relativeUrl, null,
				new Callback<ServerResponse>() {

					@Override
					public void onSuccess(ServerResponse result) {
						try {
							final List<Player> players = new ArrayList<>();
							final JSONArray rawResponse = new JSONArray(
									result.rawResponse);

							for (int index = 0; index < rawResponse.length(); index++) {
								final JSONObject playerJSON = rawResponse
										.getJSONObject(index);
								// No "exists" filtering is done here, unlike the search methods.
								final Player player = new Player(playerJSON);
								players.add(player);
							}
							callback.onSuccess(players);
						} catch (JSONException e) {
							onFailure(e);
						}
					}

					@Override
					public void onFailure(Exception e) {
						callback.onFailure(e);
					}
				}, handler);
	}

	// ----------------// *** REQUEST *** //----------------//

	// Runs the request on a new thread; waits and retries while another request is in progress.
	private void standardRequest(final int httpMethod, final String path,
			final Object parameters,
			final Callback<ServerResponse> callback, final Handler handler) {
		// Each attempt gets its own thread, so the calling thread returns at once. Every callback
		// below, success or failure, is posted to the handler.
		final Thread t = new Thread() {

			@Override
			public void run() {
				// Only the thread that flips the flag from false to true may use the client.
				// Others back off, and there is no fairness: whichever retry wins the flag next
				// goes first.
				if (!connectionUsed.compareAndSet(false, true)) {
					try {
						Thread.sleep(DELAY_WAITING);
						// The retry starts a fresh thread and this one then ends. A request that
						// loses three times waits at least 1500 ms and creates three extra
						// threads. The number of retries is not bounded.
						standardRequest(httpMethod, path, parameters, callback, handler);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else
					try {

						// Every request uses plain HTTP. The port comes from the client built in
						// sharedInstance(), not from this URL.
						final String url = "http://" + IP + path;

						final HttpResponse response;

						// GET ignores parameters, which is why GET callers pass null. POST and PUT
						// call parameters.toString(), so those callers must always supply a body.
						switch (httpMethod) {
						case CODE_GET:
							final HttpGet httpGet = new HttpGet(url);
							response = client.execute(httpGet);
							logger.v("GET " + url);
							break;

						case CODE_POST:
							// The body is the JSONObject or JSONArray serialization plus a
							// trailing newline, encoded as UTF-8 and labelled text/json.
							final StringEntity sePost = new StringEntity(
									parameters.toString() + "\n", "UTF-8");
							sePost.setContentType(new BasicHeader(
									"Content-Type", "text/json; charset=UTF-8"));
							final HttpPost post = new HttpPost(url);
							post.setEntity(sePost);
							response = client.execute(post);
							logger.v("POST to " + url);
							break;

						case CODE_PUT:
							final StringEntity sePut = new StringEntity(
									parameters.toString() + "\n", "UTF-8");
							sePut.setContentType(new BasicHeader(
									"Content-Type", "text/json; charset=UTF-8"));
							final HttpPut put = new HttpPut(url);
							put.setEntity(sePut);
							response = client.execute(put);
							logger.v("PUT " + parameters.toString() + " to "
									+ url);
							break;

						// Reached only if a caller passes a code other than the three constants.
						default:
							throw new Error("No code defined for request: "
									+ httpMethod);
						}

						// When a response exists, onSuccess is used even for 4xx and 5xx statuses.
						// Callers must inspect the status code in ServerResponse.
						if (response != null) {
							final int statusCode = response.getStatusLine()
									.getStatusCode();
							final String reasonPhrase = response.getStatusLine()
									.getReasonPhrase();
							// The body is read fully on this worker thread before anything is
							// posted, so callbacks never touch the network stream.
							final String rawResponse = fromInputStreamToString(response
									.getEntity().getContent());

							logger.d(getHttpCode(httpMethod) + " " + path
									+ ": " + statusCode + " " + reasonPhrase);
							logger.d("reason phrase: " + reasonPhrase);
							logger.v("raw response: " + rawResponse);

							// The status, reason and body are captured as finals so the Runnable
							// can build the ServerResponse on the handler's thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									callback.onSuccess(new ServerResponse(
											statusCode, reasonPhrase,
											rawResponse));
								}
							});

						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									callback.onFailure(new SocketException(
											"Impossible to reach server"));
								}
							});
						}
						// The flag is released only after the callback has been posted, not after
						// it has run. A queued request may therefore start before the callback
						// executes.
						connectionUsed.set(false);
					} catch (final Exception e) {
						logger.v("Catch exception");
						// The flag is cleared before the failure is posted, so a thrown execute or
						// read does not block later requests.
						connectionUsed.set(false);

						handler.post(new Runnable() {

							@Override
							public void run() {
								callback.onFailure(e);
							}
						});
					}

			}
		};
		// start() returns at once, and the outcome arrives only through the handler.
		t.start();
	}

	/**
	 * Maps a verb code to its name for log lines. Unrecognised codes give "UNKNOWN CODE" rather
	 * than throwing.
	 */
	private String getHttpCode(int httpCode) {
		switch (httpCode) {
		case CODE_GET:
			return "GET";
		case CODE_POST:
			return "POST";
		case CODE_PUT:
			return "PUT";
		}
		return "UNKNOWN CODE";
	}

	/**
	 * Decodes the stream with the platform default charset and joins lines without separators, so
	 * "a\nb" comes back as "ab". An IOException mid-read returns whatever was read before it.
	 */
	public String fromInputStreamToString(InputStream in) {

		BufferedReader streamReader;
		streamReader = new BufferedReader(new InputStreamReader(in));
		StringBuilder responseStrBuilder = new StringBuilder();

		try {
			String inputStr;
			// readLine strips line terminators, which is why the newlines vanish from the result.
			while ((inputStr = streamReader.readLine()) != null) {
				responseStrBuilder.append(inputStr);
			}

		} catch (IOException e) {
			e.printStackTrace();
			logger.d("Impossible to convert from InputStream to String");
		}
		// The stream is closed even after a read error. Errors from closing are printed and do not
		// change the returned text.
		try {
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return responseStrBuilder.toString();
	}

}

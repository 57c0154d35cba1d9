/*
 * Stand-in for the Words game server, which is not part of the project: the paths that ServerUtils
 * calls, on 127.0.0.1 and a free port. Players and games live in memory and every answer is
 * computed from the requests. It sends no push messages.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	private static final int STATUS_CREATED = 1;
	private static final int STATUS_RUNNING = 3;
	private static final int STATUS_ENDED = 4;
	private static final int SCORE_CHANGE = 10;
	private static final Pattern CHARSET = Pattern.compile(";\\s*charset=\"?([^\";\\s]+)");

	private final HttpServer mServer;
	private final Map<Long, JSONObject> mPlayers = new LinkedHashMap<>();
	private final Map<Long, Game> mGames = new LinkedHashMap<>();
	private long mLastPlayerId;
	private long mLastGameId;

	private static class Game {
		long id;
		int status = STATUS_CREATED;
		String language;
		List<String> history = new ArrayList<>();
		long firstPlayer;
		long secondPlayer;
		long lastPlayer;
		int winnerScoreChange;
		int loserScoreChange;
	}

	private static class Answer {
		final int code;
		final Object body;

		Answer(int code, Object body) {
			this.code = code;
			this.body = body;
		}
	}

	private GameServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
	}

	/** Starts a server with no players and no games on a free port of 127.0.0.1. */
	public static GameServer start() throws IOException {
		GameServer server = new GameServer();
		server.mServer.start();
		return server;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(),
					charset(exchange.getRequestHeaders().getFirst("Content-Type"))).trim();
			answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
					exchange.getRequestURI().getRawQuery(), body);
		} catch (JSONException | RuntimeException e) {
			answer = new Answer(400, new JSONObject());
		}
		byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer.code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The charset that the Content-Type names; else HTTP's default ISO-8859-1 for a text type, UTF-8 for any other. */
	private static Charset charset(String contentType) {
		String type = contentType != null ? contentType.trim().toLowerCase() : "";
		Matcher named = CHARSET.matcher(type);
		if (named.find()) {
			return Charset.forName(named.group(1));
		}
		return type.startsWith("text/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
	}

	private Answer route(String method, String path, String query, String body) throws JSONException {
		String[] parts = path.replaceAll("^/|/$", "").split("/");
		String key = method + " " + path.replaceAll("/\\d+/", "/{}/");
		switch (key) {
		case "POST /player/new/":
			return createPlayer(new JSONObject(body));
		case "PUT /player/{}/":
			return updatePlayer(Long.parseLong(parts[1]), new JSONObject(body));
		case "GET /player/search/":
			return searchPlayer(URLDecoder.decode(query.replaceFirst("^name=", ""), StandardCharsets.UTF_8));
		case "GET /player/{}/":
			return mPlayers.containsKey(Long.parseLong(parts[1]))
					? new Answer(200, mPlayers.get(Long.parseLong(parts[1]))) : notFound();
		case "POST /players/search/facebook/":
			return searchFacebook(new JSONArray(body));
		case "POST /players/detail/":
			return playersDetail(new JSONArray(body));
		case "GET /games/{}/":
			return games(Long.parseLong(parts[1]));
		case "POST /game/new/":
			return newGame(new JSONObject(body));
		case "POST /game/challenge/":
			return challenge(new JSONObject(body));
		case "POST /game/challenge/accept/{}/":
			return accept(mGames.get(Long.parseLong(parts[3])), new JSONObject(body));
		case "POST /game/challenge/decline/{}/":
			return decline(mGames.get(Long.parseLong(parts[3])), new JSONObject(body));
		case "GET /game/{}/":
			Game game = mGames.get(Long.parseLong(parts[1]));
			return game != null ? new Answer(200, gameJSON(game)) : notFound();
		case "POST /game/{}/submit/":
			return submit(mGames.get(Long.parseLong(parts[1])), new JSONObject(body));
		case "GET /leaderboard/":
			return leaderboard();
		default:
			return notFound();
		}
	}

	private static Answer notFound() {
		return new Answer(404, new JSONObject());
	}

	private Answer createPlayer(JSONObject request) throws JSONException {
		JSONObject player = new JSONObject();
		player.put("id", ++mLastPlayerId);
		player.put("name", request.getString("player_name"));
		player.put("score", 0);
		player.put("client", request.optInt("client", 1));
		player.put("victories", 0);
		player.put("losses", 0);
		player.put("league", 0);
		if (request.has("facebook_id")) {
			player.put("facebook_id", request.getString("facebook_id"));
		}
		mPlayers.put(mLastPlayerId, player);
		return new Answer(200, new JSONObject().put("id", mLastPlayerId).put("name", player.getString("name")));
	}

	private Answer updatePlayer(long id, JSONObject request) throws JSONException {
		JSONObject player = mPlayers.get(id);
		if (player == null) {
			return notFound();
		}
		player.put("facebook_id", request.getString("facebook_id"));
		return new Answer(200, player);
	}

	private Answer searchPlayer(String name) {
		JSONArray found = new JSONArray();
		for (JSONObject player : mPlayers.values()) {
			if (player.optString("name").toLowerCase().contains(name.toLowerCase())) {
				found.put(player);
			}
		}
		return found.length() > 0 ? new Answer(200, found) : notFound();
	}

	private JSONObject playerWithFacebookId(String facebookId) {
		for (JSONObject player : mPlayers.values()) {
			if (facebookId.equals(player.optString("facebook_id", null))) {
				return player;
			}
		}
		return null;
	}

	private Answer searchFacebook(JSONArray facebookIds) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < facebookIds.length(); i++) {
			String facebookId = facebookIds.getString(i);
			JSONObject player = playerWithFacebookId(facebookId);
			if (player != null) {
				result.put(new JSONObject().put("id", player.getLong("id")).put("name", player.getString("name"))
						.put("facebook_id", facebookId));
			} else {
				result.put(new JSONObject().put("exists", false).put("facebook_id", facebookId));
			}
		}
		return new Answer(200, result);
	}

	private Answer playersDetail(JSONArray ids) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject player = mPlayers.get(ids.getLong(i));
			result.put(player != null ? player : new JSONObject().put("exists", false).put("id", ids.getLong(i)));
		}
		return new Answer(200, result);
	}

	private JSONObject gameJSON(Game game) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", game.id);
		json.put("status", game.status);
		json.put("language", game.language);
		json.put("history", new JSONArray(game.history));
		json.put("first_player", mPlayers.get(game.firstPlayer));
		if (game.secondPlayer != 0) {
			json.put("second_player", mPlayers.get(game.secondPlayer));
		}
		json.put("last_player_id", game.lastPlayer);
		if (game.status == STATUS_ENDED) {
			json.put("winner_score_change", game.winnerScoreChange);
			json.put("loser_score_change", game.loserScoreChange);
		}
		return json;
	}

	private Answer games(long playerId) throws JSONException {
		JSONArray result = new JSONArray();
		for (Game game : mGames.values()) {
			if (game.firstPlayer == playerId || game.secondPlayer == playerId) {
				result.put(gameJSON(game));
			}
		}
		return new Answer(200, result);
	}

	private Game addGame(long firstPlayer, long secondPlayer, String language) {
		Game game = new Game();
		game.id = ++mLastGameId;
		game.firstPlayer = firstPlayer;
		game.secondPlayer = secondPlayer;
		game.lastPlayer = firstPlayer;
		game.language = language;
		mGames.put(game.id, game);
		return game;
	}

	/** Joins the oldest random game of that language that waits for a second player, or opens one. */
	private Answer newGame(JSONObject request) throws JSONException {
		long playerId = request.getLong("player_id");
		String language = request.getString("language");
		for (Game game : mGames.values()) {
			if (game.status == STATUS_CREATED && game.secondPlayer == 0 && game.firstPlayer != playerId
					&& game.language.equals(language)) {
				game.secondPlayer = playerId;
				game.status = STATUS_RUNNING;
				JSONObject creator = mPlayers.get(game.firstPlayer);
				return new Answer(200, new JSONObject().put("game_id", game.id).put("status", game.status)
						.put("language", language).put("history", new JSONArray(game.history))
						.put("opponent", new JSONObject().put("player_id", game.firstPlayer)
								.put("player_name", creator.getString("name"))));
			}
		}
		Game game = addGame(playerId, 0, language);
		game.history.add(request.getString("word_seed"));
		return new Answer(200, new JSONObject().put("game_id", game.id).put("status", game.status).put("language", language));
	}

	private Answer challenge(JSONObject request) throws JSONException {
		long playerId = request.getLong("player_id");
		JSONObject friend = request.has("friend_id") ? mPlayers.get(request.getLong("friend_id"))
				: playerWithFacebookId(request.optString("facebook_id"));
		if (friend == null || friend.getLong("id") == playerId) {
			return notFound();
		}
		Game game = addGame(playerId, friend.getLong("id"), request.getString("language"));
		return new Answer(200, new JSONObject().put("game_id", game.id).put("language", game.language).put("status", game.status));
	}

	private boolean isInvited(Game game, JSONObject request) throws JSONException {
		return game != null && game.status == STATUS_CREATED && game.secondPlayer == request.getLong("player_id");
	}

	private Answer accept(Game game, JSONObject request) throws JSONException {
		if (!isInvited(game, request)) {
			return notFound();
		}
		game.status = STATUS_RUNNING;
		game.history.add(request.getString("word_seed"));
		game.lastPlayer = game.firstPlayer;
		return new Answer(200, gameJSON(game));
	}

	private Answer decline(Game game, JSONObject request) throws JSONException {
		if (!isInvited(game, request)) {
			return notFound();
		}
		mGames.remove(game.id);
		return new Answer(200, new JSONObject());
	}

	private Answer submit(Game game, JSONObject request) throws JSONException {
		if (game == null) {
			return notFound();
		}
		long playerId = request.getLong("player_id");
		if (game.status != STATUS_RUNNING || game.lastPlayer == playerId
				|| (game.firstPlayer != playerId && game.secondPlayer != playerId)) {
			return new Answer(409, new JSONObject());
		}
		if (request.getBoolean("valid")) {
			game.history.add(request.getString("word"));
			game.lastPlayer = playerId;
			return new Answer(200, gameJSON(game));
		}
		JSONObject loser = mPlayers.get(playerId);
		JSONObject winner = mPlayers.get(game.firstPlayer == playerId ? game.secondPlayer : game.firstPlayer);
		int loserScore = Math.max(0, loser.getInt("score") - SCORE_CHANGE);
		game.status = STATUS_ENDED;
		game.winnerScoreChange = SCORE_CHANGE;
		game.loserScoreChange = loserScore - loser.getInt("score");
		setScore(winner, winner.getInt("score") + SCORE_CHANGE, "victories");
		setScore(loser, loserScore, "losses");
		return new Answer(200, new JSONObject().put("score", loserScore).put("score_change", game.loserScoreChange));
	}

	/** League 0 to 4: one league for every ten points, up to diamond. */
	private static void setScore(JSONObject player, int score, String counter) throws JSONException {
		player.put("score", score);
		player.put("league", Math.min(4, score / SCORE_CHANGE));
		player.put(counter, player.getInt(counter) + 1);
	}

	private Answer leaderboard() {
		List<JSONObject> players = new ArrayList<>(mPlayers.values());
		Collections.sort(players, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("score") - a.optInt("score");
			}
		});
		return new Answer(200, new JSONArray(players));
	}
}

package com.pelvevio.words;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.pelvevio.words.models.Word;
import com.pelvevio.words.ui.activities.BaseActivity;
import com.pelvevio.words.utils.DatabaseHandler;
import com.pelvevio.words.utils.GamesManager;
import com.pelvevio.words.utils.PushListener;
import com.pelvevio.words.utils.ServerUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * Runs each test against a fresh stand-in game server, with the app's singletons cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected GameServer server;
	protected SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
		ServerUtils.IP = "127.0.0.1";
		ServerUtils.PORT = server.port();
		for (Class<?> singleton : new Class<?>[] {ServerUtils.class, DatabaseHandler.class, GamesManager.class, PushListener.class}) {
			setStatic(singleton, "sharedInstance", null);
		}
		setStatic(Session.class, "activeSession", null);
		Session.signIn(null, null);
		ServerUtils.connectionUsed.set(false);
		BaseActivity.FOREGROUND = false;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("words_prefs", 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A request to the stand-in server, as another player's client makes it. */
	protected String call(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A POST with a JSON object of the given keys and values. */
	protected JSONObject post(String path, Object... keysAndValues) throws Exception {
		JSONObject body = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(call("POST", path, body.toString()));
	}

	protected JSONObject get(String path) throws Exception {
		return new JSONObject(call("GET", path, null));
	}

	protected long newPlayer(String name) throws Exception {
		return new JSONObject(call("POST", "/player/new/", "{\"player_name\": \"" + name + "\"}")).getLong("id");
	}

	/** A player made on the server and stored as this install's login. */
	protected long signIn(String name) throws Exception {
		long id = newPlayer(name);
		prefs.edit().putLong("keylogin", id).putString("keyname", name).commit();
		return id;
	}

	/** Runs the main looper until the condition holds, while server answers come in. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** A push message as the push service delivers it. */
	protected static void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pelvevio.words");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A downward drag over the view, as a finger pulls a list down. */
	protected static void pull(View view) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** The text of a view in the list's row at the position, once the list is laid out. */
	protected static String rowText(ListView list, int position, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** The activity that the given one started last, started the same way. */
	protected static <T extends Activity> T follow(Activity from, Class<T> activityClass) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(activityClass.getName())) {
			fail("expected " + activityClass.getSimpleName() + " to start, got " + intent);
		}
		return start(activityClass, intent);
	}

	protected static String played(Activity game, int index) {
		return (String) ((ListView) game.findViewById(R.id.game_list_history)).getAdapter().getItem(index);
	}

	protected static int playedCount(Activity game) {
		return ((ListView) game.findViewById(R.id.game_list_history)).getAdapter().getCount();
	}

	/** Taps the letter at the position, types the new one and submits. */
	protected static void play(Activity game, int position, char letter) {
		clickItem((GridView) game.findViewById(R.id.game_grid_answer), position);
		((TextView) game.findViewById(R.id.game_edit_answer)).setText(String.valueOf(letter));
		shadowOf(Looper.getMainLooper()).idle();
		game.findViewById(R.id.game_button_submit).performClick();
	}

	/** A word of the list, one letter away from the given one, not among the played ones, with more words next to it. */
	protected static String nextWord(Activity activity, String word, String... played) {
		for (Word candidate : DatabaseHandler.sharedInstance(activity).getAllWords("en")) {
			if (candidate.isEquivalentToWord(word) && candidate.possibilities > 3 && !Arrays.asList(played).contains(candidate.name)) {
				return candidate.name;
			}
		}
		throw new AssertionError("no word next to " + word);
	}

	/** Plays a word one letter away from the current one; returns it. */
	protected static String playValidWord(Activity game) {
		String current = played(game, 0);
		String word = nextWord(game, current);
		play(game, firstDifference(word, current), word.charAt(firstDifference(word, current)));
		return word;
	}

	protected static int firstDifference(String a, String b) {
		int position = 0;
		while (a.charAt(position) == b.charAt(position)) {
			position++;
		}
		return position;
	}

	protected static void clickItem(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
	}
}

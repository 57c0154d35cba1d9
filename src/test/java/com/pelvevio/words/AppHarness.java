package com.pelvevio.words;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.Session;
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
		ServerUtils.connectionUsed = false;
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

	protected static void clickItem(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
	}
}

/*
 * Runs the whole app once as a Robolectric test. After the home list fills, it walks the visible
 * view tree printing every non-empty text, prints GamesManager's three game counts, and draws the
 * window into a PNG.
 */
package com.pelvevio.words;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevio.words.ui.activities.StartActivity;
import com.pelvevio.words.utils.GamesManager;
import com.pelvevio.words.utils.ServerUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.GameServer;

/**
 * The start: the stand-in game server, then StartActivity under Robolectric, signed in through the
 * login form with the name given as -Dname; prints what the home screen shows and saves a picture
 * of it. Run it as the README says; plain test runs leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start();
		ServerUtils.IP = "127.0.0.1";
		// The server picks its own port, so the client must be pointed at it before the activity
		// makes any request.
		ServerUtils.PORT = server.port();

		StartActivity activity = Robolectric.buildActivity(StartActivity.class, new Intent()).setup().get();
		((TextView) activity.findViewById(R.id.login_edit_name)).setText(System.getProperty("name", "Player"));
		activity.findViewById(R.id.login_button).performClick();
		ListView home = activity.findViewById(R.id.home_list);
		// At most 200 rounds of 20 ms, about four seconds. The output still runs even if no row
		// ever appears.
		for (int i = 0; i < 200 && home.getChildCount() == 0; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// showHome fills the list before the games update answers, so one more pause and idle lets
		// the counts reach the header.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();

		// Prints -1 when sign-up never stored a login.
		System.out.println("== Home screen of player " + activity.getSharedPreferences("words_prefs", 0).getLong("keylogin", -1));
		print(activity.getWindow().getDecorView());
		GamesManager games = GamesManager.sharedInstance();
		System.out.println("== Header counts: new challenges " + games.getInvitations().size() + ", waiting games "
				+ games.getWaitingGames().size() + ", running games " + games.getRunningGames().size());

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes the
		// draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Picture: target/home.png");
		server.stop();
	}

	private static void print(View view) {
		// GONE and INVISIBLE views are skipped along with their whole subtree. The remaining views
		// are walked depth first in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

package com.misavo.tictactoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.gamewithpals.BGOnline;

import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as a phone's installer and launcher would do it: the app's data folder, the
 * permissions its manifest declares, then the activity started for real. Used by RunApp and the
 * tests.
 */
public class AppHost {

	/** The game server stand-in that the app talks to (tictactoe.server points it at 127.0.0.1). */
	public static GameServer server;

	/** The game server stand-in, started when there is none; stop() ends it. */
	public static GameServer server() throws IOException {
		if (server == null)
			server = GameServer.start(GameServer.DEFAULT_PORT);
		return server;
	}

	/** Starts the app, and the game server stand-in when there is none. */
	public static BGTicTacToe start() throws Exception {
		server();
		new File("/data/data/com.misavo.tictactoe").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		current = Robolectric.buildActivity(BGTicTacToe.class).setup().get();
		return current;
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Runs the main looper, in step with real time, for the given milliseconds. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			step();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void runUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; shown: " + textsShown());
			step();
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The view with this id: in the dialog on top, else on the screen. */
	public static View view(int id) {
		View view = dialog() != null ? dialog().findViewById(id) : null;
		return view != null ? view : current.findViewById(id);
	}

	public static void click(int id) {
		view(id).performClick();
		run(100);
	}

	public static void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** A key pressed and let go, as the activity gets it. */
	public static void key(int keyCode) {
		current.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(100);
	}

	/** Starts the app and signs in as a guest from the New user screen; ends on Main. */
	public static BGTicTacToe startAsGuest() throws Exception {
		BGTicTacToe app = start();
		runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome);
		ListView list = (ListView) view(R.id.Welcome_ListView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		click(R.id.NewUser_GuestLogin);
		runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		return app;
	}

	/** The dialog on top, or null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts of the visible views on screen: the activity, then the dialog on top. */
	public static List<String> textsShown() {
		List<String> texts = new ArrayList<String>();
		BGTicTacToe activity = current;
		if (activity != null)
			collect(activity.getWindow().getDecorView(), texts);
		if (dialog() != null)
			collect(dialog().getWindow().getDecorView(), texts);
		return texts;
	}

	static BGTicTacToe current;

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Draws the screen, and the dialog on top, into a PNG file. */
	public static void screenshot(BGTicTacToe activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog() != null) {
			View top = dialog().getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

package com.misavo.tictactoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.tictactoe.base.BGGameRuleForTicTacToe;
import com.misavo.tictactoe.base.BGTicTacToeBoardLayout;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
		welcomeRow(1);
		click(R.id.NewUser_GuestLogin);
		runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		return app;
	}

	/** Starts the app and, once the device is registered, taps that Welcome row (0 Facebook, 1 New user, 2 Existing user). */
	public static BGTicTacToe startAt(int row) throws Exception {
		BGTicTacToe app = start();
		runUntil("device_info", () -> app.NowViewStatus == BGOnline.Welcome && app.share.getInt("Device_Id", -1) > 0);
		welcomeRow(row);
		return app;
	}

	public static void welcomeRow(int row) {
		ListView list = (ListView) view(R.id.Welcome_ListView);
		list.performItemClick(list.getChildAt(row), row, row);
		run(100);
	}

	/** On Existing user: signs in as name@example.com with password secret; ends on Main. */
	public static void signInAs(String name) {
		type(R.id.ExitLogin_E_MailEdit, name + "@example.com");
		type(R.id.ExitLogin_PassWordsEdit, "secret");
		click(R.id.ExitLogin_LoginButton);
		runUntil("Main", () -> current.NowViewStatus == BGOnline.Main);
	}

	/** The app's "Game" preferences. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Game", Context.MODE_PRIVATE);
	}

	/** From Main: New game, then that row of the create-game screen. */
	public static void newGame(int row) {
		click(R.id.Main_Settings_Button);
		click(row);
	}

	public static void shown(String text) {
		runUntil(text, () -> textsShown().contains(text));
	}

	/** The piece on cell n (0-8) of the open board, 0 when empty. */
	public static int cell(int n) {
		return ((BGGameRuleForTicTacToe) current.mc.game).getGameBoard(n / 3, n % 3);
	}

	/** Waits until the board has faded in, no piece is moving and the buttons have slid in. */
	public static void settle() {
		BGTicTacToe app = current;
		runUntil("the board to settle", () -> app.NowViewStatus == BGOnline.Game && ((BGGameRuleForTicTacToe) app.mc.game).move == -1
				&& ((BGTicTacToeBoardLayout) app.mc.boardLayout).init_over && app.mc.boardLayout.Submit_AnimationOver);
	}

	/** Touches cell n (row n / 3 counted from the bottom, as the board draws it) where it shows on screen. */
	public static void tap(int n) {
		settle();
		View board = view(R.id.game_tictactoelayout);
		float scale = BGSet.scalesize;
		float width = BitmapFactory.decodeFile(BGSet.filePath + "/tictactoe_piece1_action4.png").getWidth() + 16 * scale;
		float height = BitmapFactory.decodeFile(BGSet.filePath + "/tictactoe_piece2_action4.png").getHeight() + 16 * scale;
		int[] at = new int[2];
		board.getLocationInWindow(at);
		float x = at[0] + 33 * scale + width * (n % 3 + 0.5f);
		float y = at[1] + 33 * scale + height * (2 - n / 3 + 0.5f);
		View window = current.getWindow().getDecorView();
		long time = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(100);
	}

	/** Submits the move tapped, once the Submit button has slid in. */
	public static void submit() {
		runUntil("the submit button", () -> view(R.id.dialogBack2).getVisibility() == View.VISIBLE
				&& current.mc.boardLayout.Submit_AnimationOver);
		click(R.id.dialogButton1);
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

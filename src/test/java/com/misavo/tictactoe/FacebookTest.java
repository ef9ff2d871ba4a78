/*
 * Tests of the Facebook features: signing in from Welcome, listing friends to play or invite, a
 * failed profile request, picture downloads that fail, and failed binds. Peer acts as another
 * device on the test server to create Facebook users and bindings before the app starts.
 * Subclasses of Facebook and AsyncFacebookRunner stand in for the app's fields to capture dialogs
 * or fail requests, and row and rowView read the friends list's visible rows. SessionEvents
 * listener lists are cleared by reflection before each test.
 */
package com.misavo.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.misavo.facebook.FriendsGetProfilePics;
import com.misavo.facebook.FriendsRequestListener;
import com.misavo.facebook.SessionEvents;
import com.misavo.gamewithpals.BGOnline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void forgetEarlierActivities() throws Exception {
		// SessionEvents keeps its listeners in statics; on a phone the process ends with the
		// activity, here earlier tests' activities would still be told of each sign-in.
		for (String name : new String[] { "mAuthListeners", "mLogoutListeners" }) {
			// The lists are private statics, hence reflection and get(null).
			Field f = SessionEvents.class.getDeclaredField(name);
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		}
	}

	@After
	public void stopServer() {
		AppHost.stop();
	}

	@Test
	public void signingInWithFacebookFromWelcomeKeepsTheSessionAndOpensMain() throws Exception {
		// Welcome row 0 is the Facebook sign-in.
		BGTicTacToe app = AppHost.startAt(0);
		AppHost.runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		assertEquals("Local Facebook User", BGOnline.Name);
		// The access token is kept in the facebook-session preferences.
		assertNotNull(app.getSharedPreferences("facebook-session", 0).getString("access_token", null));
		assertFalse(app.mSpinner.isShowing());
	}

	@Test
	public void theInviteRowBindsFacebookAndListsFriendsToPlayOrInvite() throws Exception {
		facebookLogin("100003"); // Bob plays: he comes first
		BGTicTacToe app = AppHost.startAsGuest();
		ListView main = (ListView) AppHost.view(R.id.Main_ListView);
		// Main list row 1 is the invite row.
		main.performItemClick(main.getChildAt(1), 1, 0);
		AppHost.runUntil("friends", () -> app.NowViewStatus == BGOnline.FaceBookFriend);
		// Lets the friends list fill in before reading rows.
		AppHost.run(100);
		// Bob has an account, so his row offers Play now and comes first; row 1 is a friend who
		// doesn't play.
		assertEquals("Play now", row(0, R.id.Facebook_Friends_Button));
		assertEquals("Bob Friend", row(0, R.id.name));
		assertEquals("Invite", row(1, R.id.Facebook_Friends_Button));

		// Swaps in a Facebook whose dialog records the action and parameters instead of showing
		// anything.
		Bundle[] asked = { null };
		Facebook signedIn = app.faceBook.mFacebook;
		app.faceBook.mFacebook = new Facebook("app") {
			public void dialog(android.content.Context context, String action, Bundle parameters, DialogListener listener) {
				asked[0] = parameters;
				asked[0].putString("action", action);
			}
		};
		rowView(1, R.id.Facebook_Friends_Button).performClick();
		assertEquals("apprequests", asked[0].getString("action"));
		assertEquals("100002", asked[0].getString("to"));
		// Puts the signed-in session back so the later steps use it.
		app.faceBook.mFacebook = signedIn;
		AppHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(BGOnline.Main, app.NowViewStatus);
		// a player entry without its player_id: the list still shows
		app.onCommand("{\"for\":\"query_facebook_friends\",\"repo\":0,\"facebook_info\":[{\"facebook_id\":\"100003\",\"last_time\":0}]}");
		AppHost.run(100);
		assertEquals("Bob Friend", row(0, R.id.name));
		AppHost.key(KeyEvent.KEYCODE_BACK);

		// Opening the list again; Play now on Bob's row starts an online game with him.
		main.performItemClick(main.getChildAt(1), 1, 0);
		AppHost.runUntil("friends", () -> app.NowViewStatus == BGOnline.FaceBookFriend);
		AppHost.run(100);
		rowView(0, R.id.Facebook_Friends_Button).performClick();
		AppHost.runUntil("game with Bob", () -> app.NowViewStatus == BGOnline.Game && app.mc.game != null);
		// Kept so the list's later click can be checked to reopen this same game.
		int game = app.mc.game.Game_ID;
		// Clicks chat until it takes, since the game screen may not yet respond to taps.
		AppHost.runUntil("chat", () -> {
			AppHost.view(R.id.Game_Button_Chat).performClick();
			return app.NowViewStatus == BGOnline.Chatting;
		});
		AppHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(BGOnline.Game, app.NowViewStatus);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		AppHost.newGame(R.id.CreateGame_FaceBook);
		AppHost.runUntil("friends", () -> app.NowViewStatus == BGOnline.FaceBookFriend);
		AppHost.run(100);
		// Bob now has a game with us, so his row says so and its button opens that game.
		assertEquals(app.getString(R.string.facebook_have_game), row(0, R.id.info));
		rowView(0, R.id.Facebook_Friends_Button).performClick();
		assertEquals(game, app.mc.game.Game_ID);
	}

	@Test
	public void aFailedProfileRequestEndsTheWait() throws Exception {
		BGTicTacToe app = AppHost.start();
		// A positive Device_Id shows the device is registered before Facebook is tried.
		AppHost.runUntil("Welcome", () -> app.NowViewStatus == BGOnline.Welcome && app.share.getInt("Device_Id", -1) > 0);
		boolean[] asked = { false };
		// Every request fails at once with an IOException, as when offline.
		app.faceBook.mAsyncRunner = new AsyncFacebookRunner(app.faceBook.mFacebook) {
			public void request(String graphPath, Bundle parameters, RequestListener listener) {
				asked[0] = true;
				listener.onIOException(new IOException("offline"), null);
			}
		};
		AppHost.welcomeRow(0);
		// The spinner must close after the failure, and Welcome must stay.
		AppHost.runUntil("the wait to end", () -> asked[0] && !app.mSpinner.isShowing());
		assertEquals(BGOnline.Welcome, app.NowViewStatus);
	}

	@Test
	public void failedPictureDownloadsStillFetchTheQueuedOnes() throws Exception {
		// Port 0 takes a free loopback port; 50 is the backlog.
		ServerSocket refusing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Set<String> asked = ConcurrentHashMap.newKeySet(); // the request lines: each picture once
		// Reads each request line and closes without answering, so every download fails.
		Thread closer = new Thread(() -> {
			try {
				while (true)
					try (Socket socket = refusing.accept()) {
						asked.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
					}
			} catch (IOException e) {
				// closed at the end
			}
		});
		closer.setDaemon(true);
		closer.start();
		FriendsGetProfilePics pictures = new FriendsGetProfilePics();
		for (int i = 0; i < 16; i++) // one more than may download at once
			pictures.getNewImageFromServer("uid" + i, "http://127.0.0.1:" + refusing.getLocalPort() + "/" + i);
		// Paths differ by index, so 16 distinct lines mean every picture was asked for, including
		// those queued behind failures.
		AppHost.runUntil("every picture asked for", () -> asked.size() == 16);
		// Closing makes accept throw, which ends the thread.
		refusing.close();
	}

	@Test
	public void failedBindsSignFacebookOutAndAnEmptyFriendsListSaysSo() throws Exception {
		AppHost.server().addAccount("bound@example.com", "bound", "secret");
		// nanoTime gives each peer a unique name.
		Peer elsewhere = new Peer("" + System.nanoTime());
		elsewhere.login("bound@example.com", "secret");
		// Binds the account to Facebook id 999 from another device.
		elsewhere.ask("bind_facebook", "facebook_id", "999", "facebook_key", "", "device_id", elsewhere.device);
		BGTicTacToe app = AppHost.startAt(2); // signs in to that account, bound to another Facebook user
		AppHost.signInAs("bound");
		// The bind fails with facebook_bind_fail and the session is dropped.
		bindFrom(app, R.string.facebook_bind_fail);
		facebookLogin("100001"); // the local Facebook user now belongs to another player
		bindFrom(app, R.string.facebook_bind_fail1);

		// An empty JSON array of friends shows facebook_message1.
		new FriendsRequestListener(app).onComplete("[]", null);
		AppHost.shown(app.getString(R.string.facebook_message1));
	}

	private static void bindFrom(BGTicTacToe app, int message) {
		// Opens the Facebook row of CreateGame, which tries the bind, then checks the message and
		// the dropped session.
		AppHost.newGame(R.id.CreateGame_FaceBook);
		AppHost.shown(app.getString(message));
		assertFalse(app.faceBook.mFacebook.isSessionValid());
		AppHost.click(R.id.Invite_Cancel);
		AppHost.key(KeyEvent.KEYCODE_BACK);
	}

	private static View rowView(int row, int id) {
		// getChildAt counts visible rows, so row is a position on screen, not in the adapter.
		return ((ListView) AppHost.view(R.id.friendslist)).getChildAt(row).findViewById(id);
	}

	private static String row(int row, int id) {
		return ((TextView) rowView(row, id)).getText().toString();
	}

	/** Another player's device signs in with Facebook as that user. */
	private static void facebookLogin(String facebookId) throws Exception {
		Peer elsewhere = new Peer("" + System.nanoTime());
		elsewhere.ask("facebook_login", "facebook_id", facebookId, "username", "Friend", "facebook_key", "key",
				"device_id", elsewhere.device);
	}
}

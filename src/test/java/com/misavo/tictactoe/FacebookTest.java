package com.misavo.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.misavo.facebook.FriendsRequestListener;
import com.misavo.facebook.SessionEvents;
import com.misavo.gamewithpals.BGOnline;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;

import org.json.JSONObject;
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
		BGTicTacToe app = AppHost.start();
		AppHost.runUntil("device_info", () -> app.NowViewStatus == BGOnline.Welcome && app.share.getInt("Device_Id", -1) > 0);
		ListView list = (ListView) AppHost.view(R.id.Welcome_ListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		assertEquals("Local Facebook User", BGOnline.Name);
		assertNotNull(app.getSharedPreferences("facebook-session", 0).getString("access_token", null));
		assertFalse(app.mSpinner.isShowing());
	}

	@Test
	public void theInviteRowBindsFacebookAndListsFriendsToPlayOrInvite() throws Exception {
		elsewhere(facebookLogin("100003")); // Bob plays: he comes first
		BGTicTacToe app = AppHost.startAsGuest();
		ListView main = (ListView) AppHost.view(R.id.Main_ListView);
		main.performItemClick(main.getChildAt(1), 1, 0);
		AppHost.runUntil("friends", () -> app.NowViewStatus == BGOnline.FaceBookFriend);
		AppHost.run(100);
		assertEquals("Play now", row(0, R.id.Facebook_Friends_Button));
		assertEquals("Bob Friend", row(0, R.id.name));
		assertEquals("Invite", row(1, R.id.Facebook_Friends_Button));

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
		app.faceBook.mFacebook = signedIn;
		AppHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(BGOnline.Main, app.NowViewStatus);

		main.performItemClick(main.getChildAt(1), 1, 0);
		AppHost.runUntil("friends", () -> app.NowViewStatus == BGOnline.FaceBookFriend);
		AppHost.run(100);
		rowView(0, R.id.Facebook_Friends_Button).performClick();
		AppHost.runUntil("game with Bob", () -> app.NowViewStatus == BGOnline.Game && app.mc.game != null);
		int game = app.mc.game.Game_ID;
		AppHost.runUntil("chat", () -> {
			AppHost.view(R.id.Game_Button_Chat).performClick();
			return app.NowViewStatus == BGOnline.Chatting;
		});
		AppHost.key(KeyEvent.KEYCODE_BACK);
		assertEquals(BGOnline.Game, app.NowViewStatus);
		AppHost.key(KeyEvent.KEYCODE_BACK);
		AppHost.click(R.id.Main_Settings_Button);
		AppHost.click(R.id.CreateGame_FaceBook);
		AppHost.runUntil("friends", () -> app.NowViewStatus == BGOnline.FaceBookFriend);
		AppHost.run(100);
		assertEquals(app.getString(R.string.facebook_have_game), row(0, R.id.info));
		rowView(0, R.id.Facebook_Friends_Button).performClick();
		assertEquals(game, app.mc.game.Game_ID);
	}

	@Test
	public void failedBindsSignFacebookOutAndAnEmptyFriendsListSaysSo() throws Exception {
		AppHost.server().addAccount("bound@example.com", "bound", "secret");
		elsewhere(new JSONObject().put("name", "login").put("email", "bound@example.com").put("passwd", "secret"),
				new JSONObject().put("name", "bind_facebook").put("facebook_id", "999").put("facebook_key", ""));
		BGTicTacToe app = AppHost.start(); // signs in to that account, bound to another Facebook user
		AppHost.runUntil("device_info", () -> app.NowViewStatus == BGOnline.Welcome && app.share.getInt("Device_Id", -1) > 0);
		ListView list = (ListView) AppHost.view(R.id.Welcome_ListView);
		list.performItemClick(list.getChildAt(2), 2, 0);
		AppHost.run(100);
		AppHost.type(R.id.ExitLogin_E_MailEdit, "bound@example.com");
		AppHost.type(R.id.ExitLogin_PassWordsEdit, "secret");
		AppHost.click(R.id.ExitLogin_LoginButton);
		AppHost.runUntil("Main", () -> app.NowViewStatus == BGOnline.Main);
		bindFrom(app, R.string.facebook_bind_fail);
		elsewhere(facebookLogin("100001")); // the local Facebook user now belongs to another player
		bindFrom(app, R.string.facebook_bind_fail1);

		new FriendsRequestListener(app).onComplete("[]", null);
		AppHost.runUntil("message", () -> AppHost.textsShown().contains(app.getString(R.string.facebook_message1)));
	}

	private static void bindFrom(BGTicTacToe app, int message) {
		AppHost.click(R.id.Main_Settings_Button);
		AppHost.click(R.id.CreateGame_FaceBook);
		AppHost.runUntil("bind reply", () -> AppHost.textsShown().contains(app.getString(message)));
		assertFalse(app.faceBook.mFacebook.isSessionValid());
		AppHost.click(R.id.Invite_Cancel);
		AppHost.key(KeyEvent.KEYCODE_BACK);
	}

	private static View rowView(int row, int id) {
		return ((ListView) AppHost.view(R.id.friendslist)).getChildAt(row).findViewById(id);
	}

	private static String row(int row, int id) {
		return ((TextView) rowView(row, id)).getText().toString();
	}

	/** Another player's device: the requests in turn, after device_info; returns the last reply. */
	private static JSONObject elsewhere(JSONObject... requests) throws Exception {
		Socket socket = new Socket("127.0.0.1", AppHost.server().port());
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		JSONObject reply = ask(in, out, new JSONObject().put("name", "device_info").put("device_guid", "" + System.nanoTime()));
		int device = reply.getInt("device_id");
		for (JSONObject request : requests)
			reply = ask(in, out, request.put("device_id", device));
		return reply;
	}

	private static JSONObject facebookLogin(String facebookId) throws Exception {
		return new JSONObject().put("name", "facebook_login").put("facebook_id", facebookId).put("username", "Friend")
				.put("facebook_key", "key");
	}

	private static JSONObject ask(BufferedReader in, Writer out, JSONObject request) throws Exception {
		out.write(request + "\n");
		out.flush();
		for (;;) {
			JSONObject reply = new JSONObject(in.readLine());
			if (reply.getString("for").equals(request.getString("name")))
				return reply;
		}
	}
}

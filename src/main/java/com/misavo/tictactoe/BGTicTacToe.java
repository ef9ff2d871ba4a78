/*
 * Sets up the tic-tac-toe activity on top of the shared online-game activity. onCreate fills the
 * inherited game fields (main canvas, names, ad index, notification) before calling
 * super.onCreate, then shows the logo layout and starts GCM registration. RegisterGcm registers a
 * receiver that prints any message broadcast with DISPLAY_MESSAGE_ACTION, and onDestroy
 * unregisters it and releases GCM state. The help-view and sound-pool overrides add the
 * tic-tac-toe help screen and move sound.
 */
package com.misavo.tictactoe;

import static com.misavo.tictactoe.CommonUtilities.DISPLAY_MESSAGE_ACTION;
import static com.misavo.tictactoe.CommonUtilities.EXTRA_MESSAGE;
import static com.misavo.tictactoe.CommonUtilities.SENDER_ID;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.misavo.gameboard.BGSet;
import com.misavo.gamewithpals.BGOnline;
import com.misavo.tictactoe.base.BGTicTacToeHelp;
import com.misavo.tictactoe.base.BGTicTacToeMainCanvas;
import com.google.android.gcm.GCMRegistrar;

public class BGTicTacToe extends BGOnline {

	/**
	 * Live only between registerReceiver in RegisterGcm and unregisterReceiver in onDestroy; it
	 * only prints the EXTRA_MESSAGE text.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
			System.out.println(" new Message:" + newMessage);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All of these inherited fields are assigned before super.onCreate runs, and the
		// notification uses app_name, so app_name must be read first.
		mc = new BGTicTacToeMainCanvas(this);
		app_name = getString(R.string.app_name);
		GameName = BGSet.TicTacToe;
		AppName = BGSet.TicTacToe;
		GetProGameName = BGSet.TicTacToe;
		BGSet.GameAdIndex = 1;
		BGSet.FaceBook_App_Id = "YOUR_FACEBOOK_APP_ID";
		Prop_Version = "ver_android_tictactoe";
		messagenotification = new Notification(R.drawable.icon, app_name,
				System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		AfterSetContextView();
		RegisterGcm();
	}

	@Override
	public void SetHelpView(int type_index) {
		super.SetHelpView(type_index);
		help = new BGTicTacToeHelp(this);

	}

	@Override
	public void createSoundPool() {
		super.createSoundPool();
		// Runs after the base pool is built so the move sound is loaded into that same pool and
		// stored in spMap under key 5.
		spMap.put(5, sp.load(this, R.raw.movetictactoe, 1));
	}

	public void RegisterGcm() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				DISPLAY_MESSAGE_ACTION));

		final String regId = GCMRegistrar.getRegistrationId(this);

		// An empty id means the device has no GCM registration yet, so register with SENDER_ID;
		// otherwise keep the id in BGSet.Gcm_RegId for shared code.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, SENDER_ID);
		} else {
			// Device is already registered on GCM, check server.
			BGSet.Gcm_RegId = regId;
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				System.out.println(getString(R.string.already_registered));
			}
		}

	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
		// for example when a GCM check in RegisterGcm threw first; catching here lets
		// super.onDestroy still run.
		try {
			unregisterReceiver(mHandleMessageReceiver);

			if (GCMRegistrar.isRegistered(this)) {
				GCMRegistrar.onDestroy(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}

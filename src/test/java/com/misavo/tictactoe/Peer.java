package com.misavo.tictactoe;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Another device in a test: a plain socket client of the game server stand-in, speaking its line
 * protocol (a JSON request per line, replies {"for": request, "repo": code, ...}); a reader
 * thread keeps what arrives, and await runs the app meanwhile.
 */
final class Peer {
	static final String T = "tictactoe";
	final String guid;
	final int device;
	private final PrintWriter out;
	private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Connected, its device registered under guid. */
	Peer(String guid) throws Exception {
		this.guid = guid;
		Socket socket = new Socket("127.0.0.1", AppHost.server().port());
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;)
					received.add(new JSONObject(line));
			} catch (Exception e) {
				// the server stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		device = ask("device_info", "device_guid", guid).getInt("device_id");
	}

	/** A new account name@example.com (password secret), signed up from device peer-name. */
	static Peer signedUp(String name) throws Exception {
		Peer peer = new Peer("peer-" + name);
		assertEquals(0, peer.ask("register", "email", name + "@example.com", "username", name, "passwd", "secret",
				"device_id", peer.device).getInt("repo"));
		return peer;
	}

	/** Signs in; returns the reply's code. */
	int login(String email, String passwd) throws Exception {
		return ask("login", "email", email, "passwd", passwd, "device_id", device).getInt("repo");
	}

	/** Invites by user name and makes the first move; returns the game id. */
	int invite(String who, String cell) throws Exception {
		int game = ask("game_create", "username", who, "game", T).getInt("game_id");
		ask("invite_and_start_game", "game_id", game, "game", T, "move_desc", cell);
		return game;
	}

	void answer(int game, boolean accepted) throws Exception {
		ask("invite_you_reply", "game_id", game, "game", T, "accepted", accepted);
	}

	/** A move (resigning ends the game), accepted by the server. */
	void move(int game, int index, String desc) throws Exception {
		boolean end = desc.equals("EndGame_resign");
		assertEquals(0, ask("game_move", "game_id", game, "game", T, "move_index", index, "move_desc", desc, "move_end", end,
				"move_how_end", end ? "lose" : "").getInt("repo"));
	}

	/** Sends the request; returns its reply. */
	JSONObject ask(String request, Object... fields) throws Exception {
		send(request, fields);
		return await(request);
	}

	/** Sends {"name": request, field: value, ...}. */
	void send(String request, Object... fields) throws Exception {
		JSONObject json = new JSONObject().put("name", request);
		for (int i = 0; i < fields.length; i += 2)
			json.put((String) fields[i], fields[i + 1]);
		out.println(json);
	}

	/** The first line received "for" that name, taken off; the app runs meanwhile. */
	JSONObject await(String forName) {
		JSONObject[] found = new JSONObject[1];
		AppHost.runUntil(guid + " gets " + forName, () -> {
			synchronized (received) {
				for (JSONObject json : received)
					if (json.optString("for").equals(forName)) {
						received.remove(json);
						found[0] = json;
						return true;
					}
			}
			return false;
		});
		return found[0];
	}
}

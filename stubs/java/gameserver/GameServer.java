/*
 * GameServer - a plain STAND-IN for the game's server, written for the tests and runs here.
 *
 * The real server cannot be had. This one speaks the same line protocol to the app's network
 * engine (libtorvalix): every line the app sends is one JSON request {"name": <request>, ...};
 * every answer is one line {"for": <request>, "repo": <code>, ...} carrying the fields that
 * com.misavo.gamewithpals.BGOnline's reply handlers read, with the codes BGSet.SRVREPO_* name.
 * It pushes invite_you_received, invite_reply, game_move_received, game_chat_received and
 * force_logout to the other player's connection (kept for later when that player is offline,
 * and sent after their next request once signed in). Everything lives in memory.
 *
 * It listens on the loopback only. A second player in a test is a plain socket client speaking
 * the same protocol. The news image (request_news "ads_src", which the app downloads) is a small
 * PNG served over HTTP by this stand-in itself, on another (free) loopback port, with the news
 * link ("ads_jump") as a page beside it.
 *
 * Start alone:  java -cp <classes>:<android-all.jar> gameserver.GameServer [port]   (11114)
 * From tests:   GameServer s = GameServer.start(port); s.addAccount(...); ...; s.stop();
 */
package gameserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
    public static final int DEFAULT_PORT = 11114;

    // Result codes, as com.misavo.gameboard.BGSet.SRVREPO_* names them.
    static final int SUCCESS = 0;
    static final int LOGIN_REQUIRED = 1;
    static final int PLAYER_INFO_DOES_NOT_EXIST = 4;
    static final int DEVICE_NO_PLAYER_IDS = 5;
    static final int INVALID_EMAIL = 6;
    static final int INVALID_USERNAME = 7;
    static final int USERNAME_ALREADY_EXISTS = 8;
    static final int EMAIL_ALREADY_EXISTS = 9;
    static final int PASSWORD_TOO_SHORT = 10;
    static final int LOGIN_INVALID_PLAYER_ID = 12;
    static final int LOGIN_INVALID_EMAIL_OR_PASSWD = 13;
    static final int INVALID_KEY_VALUE = 15;
    static final int PLAYER_NOT_FOUND = 18;
    static final int INVALID_GAME_ID = 19;
    static final int MOVE_HAS_ALREADY_BEEN_SUBMITTED = 20;
    static final int RANDOM_GAME_CREATED = 21;
    static final int RANDOM_GAME_JOIN = 22;
    static final int BIND_FACEBOOK_FAILED = 23;
    static final int CANNOT_INVITE_YOURSELF = 24;
    static final int ALREADY_RANDING_GAME = 25;
    static final int GAME_MUST_BE_PLAYING = 26;
    static final int EMPTY_PASSWORD = 27;
    static final int FACEBOOK_ID_BIND_BY_ANOTHER_PLAYER = 30;
    static final int PROPERTY_NOT_FOUND = 31;
    static final int INVALID_DEVICE_ID = 32;
    static final int PLAYER_DOESNT_SUPPORT_GAME = 33;
    static final int GENERAL_ERROR = -1;

    static final int MIN_PASSWORD = 4; // BGAccount refuses shorter new passwords too
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class Account {
        int id;
        String email = "", username = "", password = "";
        String key;                       // session key; null when signed out everywhere
        String facebookId, facebookKey;
        boolean guest;
        Set<String> games;                // support_game_list; null = not told
        String appId = "";
        long lastTime;
        final List<String> outbox = new ArrayList<>(); // pushes kept while offline
    }

    static final class Device {
        int id;
        String guid;
        JSONObject info = new JSONObject();
        int guestId;                       // the guest account made on this device
        final List<Integer> players = new ArrayList<>(); // signed-in players, latest first
    }

    static final class Move {
        int index, pos;
        String desc;
        long time;
    }

    static final class Game {
        int id;
        String name, settings;
        final int[] player = new int[3];   // player[1], player[2]: account ids; 0 = none yet
        /** randing, inviting (created, no move yet), waiting (first move made, invitee has not
         * answered), playing, end, denied */
        String status;
        long created;
        final List<Move> moves = new ArrayList<>();
        int winner;                        // after "end": position of the winner, 0 = draw
        final boolean[] knowsEnd = new boolean[3];
        final boolean[] removed = new boolean[3];
        final List<String[]> chats = new ArrayList<>(); // {username, text, time}

        int posOf(int accountId) {
            return player[1] == accountId ? 1 : player[2] == accountId && accountId != 0 ? 2 : 0;
        }
    }

    final class Conn {
        final Socket socket;
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        Account player;
        Device device;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(JSONObject json) {
            String line = json.toString();
            log("-> " + socket.getPort() + " " + line);
            out.add(line);
        }
    }

    private static final String STOP = "\u0000stop";
    private static final boolean VERBOSE_DEFAULT = Boolean.getBoolean("gameserver.verbose");

    private final ServerSocket server;
    private final ServerSocket http;    // serves the news image and page
    private final Thread acceptor;      // holds the port until its accept() returns
    private final byte[] newsImage = png(300, 60);
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean verbose = VERBOSE_DEFAULT;

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Device> devices = new HashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final Map<String, String> props = new HashMap<>();
    private final List<String> passwordMails = new ArrayList<>();
    private int nextAccount = 1, nextDevice = 1, nextGame = 1;
    private int newsId = 1;
    private String newsText = "Tic Tac Toe: invite a friend or play a random opponent!";
    private String newsLink;

    // ---- API for runs and tests -------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServer s = start(port);
        s.verbose = true;
        System.out.println("game server stand-in on 127.0.0.1:" + s.port()
                + ", news image " + s.newsImageUrl());
        Thread.currentThread().join(); // its threads are daemons: wait until killed
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    private GameServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(loopback, port));
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(loopback, 0));
        newsLink = "http://127.0.0.1:" + http.getLocalPort() + "/news";
        daemon("gameserver-http", this::httpLoop);
        props.put("ver_android_tictactoe", "1");
        acceptor = daemon("gameserver-accept", this::acceptLoop);
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String newsImageUrl() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/news.png";
    }

    /** Closes the listening socket, the HTTP server and every connection; the port is free on return. */
    public void stop() {
        for (ServerSocket listening : new ServerSocket[] {server, http}) {
            try {
                listening.close();
            } catch (IOException ignored) {
            }
        }
        for (Conn c : conns)
            close(c);
        try {
            acceptor.join(5000); // a closed socket is let go once the blocked accept() returns
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The value query_prop answers for name (e.g. "ver_android_tictactoe"). */
    public synchronized void setProp(String name, String value) {
        props.put(name, value);
    }

    /** New news for request_news; each call makes a new ads_id. */
    public synchronized void setNews(String text, String link) {
        newsText = text;
        newsLink = link;
        newsId++;
    }

    /** Adds a signed-up account; returns its player id. */
    public synchronized int addAccount(String email, String username, String password) {
        Account a = newAccount();
        a.email = email;
        a.username = username;
        a.password = password;
        return a.id;
    }

    /** The player's session key (one is made if none), as a saved "AuthKey" would hold it. */
    public synchronized String keyOf(int playerId) {
        Account a = accounts.get(playerId);
        if (a == null)
            throw new IllegalArgumentException("no player " + playerId);
        if (a.key == null)
            a.key = newKey();
        return a.key;
    }

    /** Records that the player signed in on the device with that device_guid. */
    public synchronized void linkDevice(String deviceGuid, int playerId) {
        Device d = deviceFor(deviceGuid);
        d.players.remove((Integer) playerId);
        d.players.add(0, playerId);
    }

    /** The e-mail addresses that lose_passwd sent a reset mail to, in order. */
    public synchronized List<String> passwordMails() {
        return new ArrayList<>(passwordMails);
    }

    // ---- connections --------------------------------------------------------------------------

    private void log(String s) {
        if (verbose)
            System.out.println("[gameserver] " + s);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                conns.add(c);
                daemon("gameserver-read-" + s.getPort(), () -> readLoop(c));
                daemon("gameserver-write-" + s.getPort(), () -> writeLoop(c));
            } catch (IOException e) {
                if (!server.isClosed())
                    log("accept: " + e);
            }
        }
    }

    /** GET /news.png (the news image) and GET /news (the news link's page), nothing else. */
    private void httpLoop() {
        while (!http.isClosed()) {
            try {
                Socket s = http.accept();
                daemon("gameserver-http-" + s.getPort(), () -> httpAnswer(s));
            } catch (IOException e) {
                if (!http.isClosed())
                    log("http accept: " + e);
            }
        }
    }

    private void httpAnswer(Socket s) {
        try (Socket sock = s) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] first = String.valueOf(in.readLine()).split(" ");
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                // headers are not needed
            }
            String path = first.length > 1 ? first[1] : "";
            byte[] body;
            String type;
            synchronized (this) {
                type = path.equals("/news.png") ? "image/png" : "text/html; charset=utf-8";
                body = path.equals("/news.png") ? newsImage : path.equals("/news")
                        ? ("<html><body><p>" + newsText + "</p></body></html>").getBytes(StandardCharsets.UTF_8)
                        : null;
            }
            String head = (body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                    + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n";
            OutputStream out = sock.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (body != null)
                out.write(body);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private void readLoop(Conn c) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty())
                    handleLine(c, line);
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (this) {
                c.player = null;
            }
            close(c);
        }
    }

    private void writeLoop(Conn c) {
        try (Writer w = new OutputStreamWriter(c.socket.getOutputStream(), StandardCharsets.UTF_8)) {
            while (true) {
                String line = c.out.take();
                if (line == STOP)
                    break;
                w.write(line);
                w.write('\n');
                if (c.out.isEmpty())
                    w.flush();
            }
        } catch (IOException | InterruptedException ignored) {
        } finally {
            close(c);
        }
    }

    private void close(Conn c) {
        if (conns.remove(c))
            c.out.add(STOP);
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    private synchronized void handleLine(Conn c, String line) {
        log("<- " + c.socket.getPort() + " " + line);
        String name = "";
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(line);
            name = req.optString("name");
            reply = handle(c, name, req);
        } catch (JSONException e) {
            reply = reply(name, GENERAL_ERROR);
        }
        c.send(reply);
        if (c.player != null && !c.player.outbox.isEmpty()) {
            for (String pushed : c.player.outbox) {
                try {
                    c.send(new JSONObject(pushed));
                } catch (JSONException ignored) {
                }
            }
            c.player.outbox.clear();
        }
    }

    /** Sends to the player's connections, or keeps it for when the player is back. */
    private void push(int accountId, JSONObject json) {
        Account to = accounts.get(accountId);
        if (to == null)
            return;
        boolean sent = false;
        for (Conn c : conns) {
            if (c.player == to) {
                c.send(json);
                sent = true;
            }
        }
        if (!sent)
            to.outbox.add(json.toString());
    }

    // ---- requests ----------------------------------------------------------------------------

    private JSONObject handle(Conn c, String name, JSONObject q) throws JSONException {
        switch (name) {
            case "query_prop": return queryProp(q);
            case "device_info": return deviceInfo(c, q);
            case "request_news": return reply(name, SUCCESS).put("ads_id", newsId)
                    .put("ads_src", newsImageUrl()).put("ads_jump", newsLink)
                    .put("ads_text", newsText);
            case "push_token_info": return pushTokenInfo(q);
            case "register": return register(c, q);
            case "login": return login(c, q);
            case "key_login": return keyLogin(c, q);
            case "guest_login": return guestLogin(c, q);
            case "player_login": return playerLogin(c, q);
            case "facebook_login": return facebookLogin(c, q);
            case "player_info": return playerInfo(q);
            case "lose_passwd": return losePasswd(q);
            case "query_facebook_friends": return queryFacebookFriends(q);
            default: break;
        }
        Account me = c.player;
        if (me == null)
            return echo(reply(name, LOGIN_REQUIRED), q, "game_id", "game", "accepted", "custom");
        me.lastTime = now();
        switch (name) {
            case "logout": return logout(c, q);
            case "modify_user_info": return modifyUserInfo(me, q);
            case "bind_facebook": return bindFacebook(me, q);
            case "game_all_info": return gameAllInfo(me, q);
            case "game_and_player_info": return gameAndPlayerInfo(me, q);
            case "game_create": return gameCreate(me, q);
            case "game_random": return gameRandom(me, q);
            case "invite_and_start_game": return inviteAndStartGame(me, q);
            case "invite_you_reply": return inviteYouReply(me, q);
            case "game_move": return gameMove(me, q);
            case "game_move_index": return gameMoveIndex(me, q);
            case "game_move_info": return gameMoveInfo(me, q);
            case "game_know_end": return gameKnowEnd(me, q);
            case "game_chat": return gameChat(me, q);
            case "game_remove": return gameRemove(me, q);
            default: return reply(name, GENERAL_ERROR);
        }
    }

    private JSONObject queryProp(JSONObject q) throws JSONException {
        String prop = q.optString("prop_name");
        String value = props.get(prop);
        JSONObject r = reply("query_prop", value == null ? PROPERTY_NOT_FOUND : SUCCESS)
                .put("prop_name", prop);
        if (value != null)
            r.put("prop_value", value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
        return r;
    }

    private JSONObject deviceInfo(Conn c, JSONObject q) throws JSONException {
        String guid = q.optString("device_guid");
        Device d = deviceFor(guid);
        d.info = q;
        c.device = d;
        JSONObject r = reply("device_info", d.players.isEmpty() ? DEVICE_NO_PLAYER_IDS : SUCCESS)
                .put("device_id", d.id);
        if (!d.players.isEmpty())
            r.put("player_ids", new JSONArray(d.players));
        return r;
    }

    private JSONObject pushTokenInfo(JSONObject q) throws JSONException {
        Device d = devices.get(q.optInt("device_id", -1));
        if (d == null)
            return reply("push_token_info", INVALID_DEVICE_ID);
        d.info.put("device_push_token", q.optString("device_push_token"));
        return reply("push_token_info", SUCCESS);
    }

    private JSONObject register(Conn c, JSONObject q) throws JSONException {
        String email = q.optString("email").trim();
        String username = q.optString("username").trim();
        String passwd = q.optString("passwd");
        int code = !EMAIL.matcher(email).matches() ? INVALID_EMAIL
                : username.isEmpty() ? INVALID_USERNAME
                : byName(username) != null ? USERNAME_ALREADY_EXISTS
                : byEmail(email) != null ? EMAIL_ALREADY_EXISTS
                : passwd.length() < MIN_PASSWORD ? PASSWORD_TOO_SHORT
                : devices.containsKey(q.optInt("device_id", -1)) ? SUCCESS : INVALID_DEVICE_ID;
        if (code != SUCCESS)
            return reply("register", code);
        Account a = newAccount();
        a.email = email;
        a.username = username;
        a.password = passwd;
        return signIn(c, "register", a, q, false);
    }

    private JSONObject login(Conn c, JSONObject q) throws JSONException {
        Account a = byEmail(q.optString("email").trim());
        if (a == null || !a.password.equals(q.optString("passwd")))
            return reply("login", LOGIN_INVALID_EMAIL_OR_PASSWD);
        if (!devices.containsKey(q.optInt("device_id", -1)))
            return reply("login", INVALID_DEVICE_ID);
        return signIn(c, "login", a, q, false);
    }

    private JSONObject keyLogin(Conn c, JSONObject q) throws JSONException {
        String key = q.optString("key");
        for (Account a : accounts.values()) {
            if (key.length() > 0 && key.equals(a.key))
                return signIn(c, "key_login", a, q, true);
        }
        return reply("key_login", INVALID_KEY_VALUE);
    }

    private JSONObject guestLogin(Conn c, JSONObject q) throws JSONException {
        Device d = devices.get(q.optInt("device_id", -1));
        if (d == null)
            return reply("guest_login", INVALID_DEVICE_ID);
        Account a = accounts.get(d.guestId);
        if (a == null) {
            a = newAccount();
            a.guest = true;
            a.username = "Guest";
            d.guestId = a.id;
        }
        return signIn(c, "guest_login", a, q, false);
    }

    private JSONObject playerLogin(Conn c, JSONObject q) throws JSONException {
        Device d = devices.get(q.optInt("device_id", -1));
        if (d == null)
            return reply("player_login", INVALID_DEVICE_ID);
        int id = q.optInt("player_id", -1);
        Account a = accounts.get(id);
        if (a == null || !d.players.contains(id))
            return reply("player_login", LOGIN_INVALID_PLAYER_ID);
        return signIn(c, "player_login", a, q, false);
    }

    private JSONObject facebookLogin(Conn c, JSONObject q) throws JSONException {
        if (!devices.containsKey(q.optInt("device_id", -1)))
            return reply("facebook_login", INVALID_DEVICE_ID);
        String fbId = q.optString("facebook_id");
        if (fbId.isEmpty())
            return reply("facebook_login", GENERAL_ERROR);
        Account a = byFacebookId(fbId);
        if (a == null) {
            a = newAccount();
            String base = q.optString("username").trim().isEmpty() ? "Player" : q.optString("username").trim();
            String name = base;
            for (int i = 2; byName(name) != null; i++)
                name = base + i;
            a.username = name;
            a.facebookId = fbId;
        }
        a.facebookKey = q.optString("facebook_key");
        return signIn(c, "facebook_login", a, q, false);
    }

    /** Puts the player on the connection and answers as onLoginReply reads it. */
    private JSONObject signIn(Conn c, String name, Account a, JSONObject q, boolean withKey)
            throws JSONException {
        if (!withKey)
            a.key = newKey(); // a new session: keys given out before stop working
        for (Conn other : conns) {
            if (other != c && other.player == a) {
                other.player = null;
                if (!withKey) // signed in elsewhere: the old session is told
                    other.send(reply("force_logout", SUCCESS));
            }
        }
        c.player = a;
        a.lastTime = now();
        if (q.has("support_game_list")) {
            JSONArray list = q.getJSONArray("support_game_list");
            a.games = new HashSet<>();
            for (int i = 0; i < list.length(); i++)
                a.games.add(list.getString(i));
        }
        if (q.has("app_id"))
            a.appId = q.optString("app_id");
        Device d = devices.get(q.optInt("device_id", -1));
        if (d != null) {
            c.device = d;
            if (!a.guest) {
                d.players.remove((Integer) a.id);
                d.players.add(0, a.id);
            }
        }
        JSONObject r = reply(name, SUCCESS).put("key", a.key).put("username", a.username)
                .put("email", a.email).put("photo_type", photoType(a))
                .put("photo_value", photoValue(a));
        if (a.facebookId != null)
            r.put("facebook_id", a.facebookId).put("facebook_key", a.facebookKey == null ? "" : a.facebookKey);
        return r;
    }

    private JSONObject logout(Conn c, JSONObject q) throws JSONException {
        c.player.key = null;
        c.player = null;
        return reply("logout", SUCCESS).put("custom", q.optString("custom"));
    }

    private JSONObject playerInfo(JSONObject q) throws JSONException {
        int id = q.optInt("player_id", -1);
        Account a = accounts.get(id);
        JSONObject r = reply("player_info", a == null ? PLAYER_INFO_DOES_NOT_EXIST : SUCCESS)
                .put("player_id", id).put("custom", q.optString("custom"));
        if (a != null)
            r.put("username", a.username);
        return r;
    }

    private JSONObject losePasswd(JSONObject q) throws JSONException {
        Account a = byEmail(q.optString("email").trim());
        if (a == null)
            return reply("lose_passwd", PLAYER_INFO_DOES_NOT_EXIST);
        passwordMails.add(a.email);
        log("password reminder mailed to " + a.email);
        return reply("lose_passwd", SUCCESS);
    }

    private JSONObject modifyUserInfo(Account me, JSONObject q) throws JSONException {
        String username = q.has("username") ? q.optString("username").trim() : me.username;
        String email = q.has("email") ? q.optString("email").trim() : me.email;
        String passwd = q.has("passwd") ? q.optString("passwd") : me.password;
        Account sameName = byName(username), sameEmail = byEmail(email);
        int code = username.isEmpty() ? INVALID_USERNAME
                : sameName != null && sameName != me ? USERNAME_ALREADY_EXISTS
                : !email.isEmpty() && !EMAIL.matcher(email).matches() ? INVALID_EMAIL
                : sameEmail != null && sameEmail != me ? EMAIL_ALREADY_EXISTS
                : q.has("passwd") && passwd.length() < MIN_PASSWORD ? PASSWORD_TOO_SHORT
                : !email.isEmpty() && passwd.isEmpty() ? EMPTY_PASSWORD // e.g. a guest's first e-mail
                : SUCCESS;
        if (code == SUCCESS) {
            me.username = username;
            me.email = email;
            me.password = passwd;
            if (!email.isEmpty())
                me.guest = false;
        }
        return reply("modify_user_info", code);
    }

    private JSONObject bindFacebook(Account me, JSONObject q) throws JSONException {
        String fbId = q.optString("facebook_id");
        Account owner = byFacebookId(fbId);
        if (owner != null && owner != me)
            return reply("bind_facebook", FACEBOOK_ID_BIND_BY_ANOTHER_PLAYER);
        if (fbId.isEmpty() || (me.facebookId != null && !me.facebookId.equals(fbId)))
            return reply("bind_facebook", BIND_FACEBOOK_FAILED);
        me.facebookId = fbId;
        me.facebookKey = q.optString("facebook_key");
        return reply("bind_facebook", SUCCESS);
    }

    private JSONObject queryFacebookFriends(JSONObject q) throws JSONException {
        JSONArray ids = q.optJSONArray("facebook_ids");
        JSONArray info = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Account a = byFacebookId(ids.optString(i));
            if (a != null)
                info.put(new JSONObject().put("facebook_id", a.facebookId).put("player_id", a.id)
                        .put("last_time", a.lastTime).put("app_name", a.appId));
        }
        return reply("query_facebook_friends", SUCCESS).put("facebook_info", info);
    }

    // ---- games -------------------------------------------------------------------------------

    /** The game if the player takes part and has not removed it, else null. */
    private Game gameOf(Account me, JSONObject q) {
        Game g = games.get(q.optInt("game_id", -1));
        if (g == null || !g.name.equals(q.optString("game", g.name)))
            return null;
        int pos = g.posOf(me.id);
        return pos == 0 || g.removed[pos] ? null : g;
    }

    private JSONObject gameReply(String name, int code, JSONObject q) throws JSONException {
        return reply(name, code).put("game_id", q.optInt("game_id", -1)).put("game", q.optString("game"));
    }

    private JSONObject gameAllInfo(Account me, JSONObject q) throws JSONException {
        String game = q.optString("game");
        JSONArray ids = new JSONArray();
        for (Game g : games.values()) {
            int pos = g.posOf(me.id);
            // an invitee hears of a game once its first move is made (invite_you_received)
            if (g.name.equals(game) && pos != 0 && !g.removed[pos]
                    && !(pos == 2 && g.status.equals("inviting")))
                ids.put(g.id);
        }
        JSONObject r = reply("game_all_info", SUCCESS).put("game", game);
        if (ids.length() > 0)
            r.put("game_ids", ids);
        return r;
    }

    private JSONObject gameAndPlayerInfo(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null)
            return gameReply("game_and_player_info", INVALID_GAME_ID, q);
        int pos = g.posOf(me.id);
        String status = g.status;
        String end = "";
        if (status.equals("end")) {
            end = howEnd(g);
            status = g.knowsEnd[pos] ? "end" : "confirm_end";
        } else if (status.equals("denied")) {
            end = "denied";
        }
        JSONObject info = new JSONObject().put("game_id", g.id).put("game", g.name)
                .put("my_pos", pos).put("game_end", end).put("game_settings", g.settings)
                .put("create_time", g.created).put("game_status", status);
        if (!g.moves.isEmpty()) {
            Move last = g.moves.get(g.moves.size() - 1);
            info.put("last_move_desc", last.desc).put("last_move_time", last.time)
                    .put("last_move_pos", last.pos);
        }
        JSONObject r = reply("game_and_player_info", SUCCESS).put("game_info", info);
        Account other = accounts.get(g.player[3 - pos]);
        if (other != null)
            r.put("player_info", new JSONObject().put("player_id", other.id)
                    .put("username", other.username).put("computer", false)
                    .put("computer_level", 0).put("photo_type", photoType(other))
                    .put("photo_value", photoValue(other)));
        if (q.has("custom"))
            r.put("custom", q.get("custom"));
        return r;
    }

    private JSONObject gameCreate(Account me, JSONObject q) throws JSONException {
        Account to = q.has("username") ? byName(q.optString("username").trim())
                : q.has("email") ? byEmail(q.optString("email").trim())
                : q.has("facebook_id") ? byFacebookId(q.optString("facebook_id"))
                : accounts.get(q.optInt("player_id", -1));
        String game = q.optString("game");
        if (to == null)
            return reply("game_create", PLAYER_NOT_FOUND);
        if (to == me)
            return reply("game_create", CANNOT_INVITE_YOURSELF);
        if (to.games != null && !to.games.contains(game))
            return reply("game_create", PLAYER_DOESNT_SUPPORT_GAME);
        Game g = newGame(game, q.optString("game_settings"), "inviting", me);
        g.player[2] = to.id;
        return reply("game_create", SUCCESS).put("game_id", g.id).put("game", g.name);
    }

    private JSONObject gameRandom(Account me, JSONObject q) throws JSONException {
        String game = q.optString("game"), settings = q.optString("game_settings");
        Game match = null;
        for (Game g : games.values()) {
            if (!g.status.equals("randing") || !g.name.equals(game))
                continue;
            if (g.player[1] == me.id)
                return reply("game_random", ALREADY_RANDING_GAME);
            if (match == null && g.settings.equals(settings))
                match = g;
        }
        if (match == null) {
            Game g = newGame(game, settings, "randing", me);
            return reply("game_random", RANDOM_GAME_CREATED).put("game_id", g.id).put("game", g.name);
        }
        match.player[2] = me.id;
        match.status = "playing"; // the one who waited is position 1 and moves first
        push(match.player[1], reply("invite_reply", SUCCESS).put("game_id", match.id)
                .put("game", match.name).put("accepted", true));
        return reply("game_random", RANDOM_GAME_JOIN).put("game_id", match.id).put("game", match.name);
    }

    private JSONObject inviteAndStartGame(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null || g.posOf(me.id) != 1)
            return reply("invite_and_start_game", INVALID_GAME_ID);
        if (!g.status.equals("inviting") || !g.moves.isEmpty())
            return reply("invite_and_start_game", MOVE_HAS_ALREADY_BEEN_SUBMITTED);
        Move m = addMove(g, 1, q.optString("move_desc"));
        g.status = "waiting";
        push(g.player[2], reply("invite_you_received", SUCCESS).put("game_id", g.id).put("game", g.name));
        return reply("invite_and_start_game", SUCCESS).put("move_index", m.index).put("move_time", m.time);
    }

    private JSONObject inviteYouReply(Account me, JSONObject q) throws JSONException {
        boolean accepted = q.optBoolean("accepted");
        Game g = gameOf(me, q);
        int code = g == null || g.posOf(me.id) != 2 ? INVALID_GAME_ID
                : !g.status.equals("waiting") ? GAME_MUST_BE_PLAYING : SUCCESS;
        if (code == SUCCESS) {
            g.status = accepted ? "playing" : "denied";
            push(g.player[1], reply("invite_reply", SUCCESS).put("game_id", g.id)
                    .put("game", g.name).put("accepted", accepted));
        }
        return gameReply("invite_you_reply", code, q).put("accepted", accepted);
    }

    private JSONObject gameMove(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null)
            return reply("game_move", INVALID_GAME_ID);
        int pos = g.posOf(me.id);
        String desc = q.optString("move_desc");
        if (!g.status.equals("playing"))
            return reply("game_move", GAME_MUST_BE_PLAYING);
        int lastPos = g.moves.isEmpty() ? 2 : g.moves.get(g.moves.size() - 1).pos;
        // A move for an index already taken, or out of turn (resigning excepted): the player's
        // view of the game is out of date.
        if (q.optInt("move_index") != g.moves.size() + 1
                || (lastPos == pos && !desc.equals("EndGame_resign")))
            return reply("game_move", MOVE_HAS_ALREADY_BEEN_SUBMITTED);
        Move m = addMove(g, pos, desc);
        boolean end = q.optBoolean("move_end");
        String how = q.optString("move_how_end");
        if (end) {
            g.status = "end";
            g.winner = how.equals("win") ? pos : how.equals("lose") ? 3 - pos : 0;
            g.knowsEnd[pos] = true; // the mover shows the end at once
        }
        push(g.player[3 - pos], reply("game_move_received", SUCCESS).put("game_id", g.id)
                .put("game", g.name).put("move_index", m.index).put("move_desc", m.desc)
                .put("move_end", end).put("move_how_end", how).put("move_time", m.time)
                .put("pos", pos));
        return reply("game_move", SUCCESS).put("move_index", m.index).put("move_time", m.time);
    }

    private JSONObject gameMoveIndex(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null)
            return gameReply("game_move_index", INVALID_GAME_ID, q);
        return gameReply("game_move_index", SUCCESS, q).put("move_index", g.moves.size())
                .put("custom", q.opt("custom"));
    }

    private JSONObject gameMoveInfo(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null)
            return gameReply("game_move_info", INVALID_GAME_ID, q);
        JSONArray list = new JSONArray();
        int from = q.optInt("from_index", 1);
        for (Move m : g.moves) {
            if (m.index >= from)
                list.put(new JSONObject().put("move_index", m.index).put("move_desc", m.desc)
                        .put("move_time", m.time).put("pos", m.pos));
        }
        return gameReply("game_move_info", SUCCESS, q).put("move_list", list);
    }

    private JSONObject gameKnowEnd(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null)
            return gameReply("game_know_end", INVALID_GAME_ID, q);
        if (!g.status.equals("end"))
            return gameReply("game_know_end", GAME_MUST_BE_PLAYING, q);
        int pos = g.posOf(me.id);
        g.knowsEnd[pos] = true;
        return gameReply("game_know_end", SUCCESS, q).put("how_end", howEnd(g));
    }

    private JSONObject gameChat(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null)
            return gameReply("game_chat", INVALID_GAME_ID, q);
        if (!g.status.equals("playing") && !g.status.equals("waiting"))
            return gameReply("game_chat", GAME_MUST_BE_PLAYING, q).put("offline_message",
                    "This game is not being played: the message was not sent.");
        String text = q.optString("message");
        g.chats.add(new String[] {me.username, text, String.valueOf(now())});
        push(g.player[3 - g.posOf(me.id)], reply("game_chat_received", SUCCESS)
                .put("game_id", g.id).put("game", g.name).put("username", me.username)
                .put("message", text));
        return gameReply("game_chat", SUCCESS, q);
    }

    private JSONObject gameRemove(Account me, JSONObject q) throws JSONException {
        Game g = gameOf(me, q);
        if (g == null)
            return gameReply("game_remove", INVALID_GAME_ID, q);
        int pos = g.posOf(me.id);
        g.removed[pos] = true;
        // A finished game goes once both players removed it; an unfinished one goes at once
        // (the other player then gets 19 for it).
        boolean finished = g.status.equals("end") || g.status.equals("denied");
        if (!finished || g.player[3 - pos] == 0 || g.removed[3 - pos])
            games.remove(g.id);
        return gameReply("game_remove", SUCCESS, q);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JSONObject reply(String name, int code) {
        try {
            return new JSONObject().put("for", name).put("repo", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the request fields that a handler reads whatever the code. */
    private static JSONObject echo(JSONObject r, JSONObject q, String... fields) throws JSONException {
        for (String f : fields) {
            if (q.has(f))
                r.put(f, q.get(f));
        }
        return r;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = nextAccount++;
        a.lastTime = now();
        accounts.put(a.id, a);
        return a;
    }

    private Game newGame(String name, String settings, String status, Account first) {
        Game g = new Game();
        g.id = nextGame++;
        g.name = name;
        g.settings = settings;
        g.status = status;
        g.created = now();
        g.player[1] = first.id;
        games.put(g.id, g);
        return g;
    }

    private Move addMove(Game g, int pos, String desc) {
        Move m = new Move();
        m.index = g.moves.size() + 1;
        m.pos = pos;
        m.desc = desc;
        m.time = now();
        g.moves.add(m);
        return m;
    }

    /** How the game ended for the one who made its last move, as the app keeps it (GameList_GameEnd
     * is read against GameList_CurrentPlayer, the last mover), whoever asks. */
    private static String howEnd(Game g) {
        int mover = g.moves.get(g.moves.size() - 1).pos;
        return g.winner == 0 ? "draw" : g.winner == mover ? "win" : "lose";
    }

    private static String photoType(Account a) {
        return a.facebookId != null ? "facebook" : "normal";
    }

    private static String photoValue(Account a) {
        return a.facebookId != null ? a.facebookId : "0";
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (!a.guest && !email.isEmpty() && a.email.equalsIgnoreCase(email))
                return a;
        }
        return null;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (!a.guest && !name.isEmpty() && a.username.equalsIgnoreCase(name))
                return a;
        }
        return null;
    }

    private Account byFacebookId(String id) {
        for (Account a : accounts.values()) {
            if (a.facebookId != null && a.facebookId.equals(id))
                return a;
        }
        return null;
    }

    /** The device with that device_guid, registered anew when there is none. */
    private Device deviceFor(String guid) {
        for (Device d : devices.values()) {
            if (d.guid.equals(guid))
                return d;
        }
        Device d = new Device();
        d.id = nextDevice++;
        d.guid = guid;
        devices.put(d.id, d);
        return d;
    }

    /** A small striped PNG (8-bit RGB) for the news panel. */
    static byte[] png(int w, int h) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                boolean band = ((x + y) / 12) % 2 == 0;
                raw.write(band ? 0x2e : 0xf2);
                raw.write(band ? 0x7d : 0xc1);
                raw.write(band ? 0x32 : 0x4e);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h)
                    .put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

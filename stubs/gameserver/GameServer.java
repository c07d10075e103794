// Stand-in for the game's own login and pay-notify server, which can't be had here: a small HTTP
// server on 127.0.0.1 at a free port. Both paths check ClientSign, the MD5 of
// "Timestamp=" + Timestamp + the web-server MD5 key that the server was started with.
// POST /login answers {"code":1,"account","pwd","isReg"} for the posted playerId, isReg true the
// first time it sees that player, else {"code":0,"msg"}.
// POST /paynotify delivers the purchase and answers {"Code":2}, or {"Code":0} when the sign is wrong.
package gameserver;

import com.happyPlay.sdk.tools.Rsa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameServer {
    private final String md5Key;
    private final HttpServer server;
    private final Set<String> players = new HashSet<>();
    private final List<JSONObject> deliveries = new ArrayList<>();

    public GameServer(String md5Key) throws IOException {
        this.md5Key = md5Key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, true);
            }
        });
        server.createContext("/paynotify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, false);
            }
        });
        server.start();
    }

    public String getUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** The purchases delivered so far, as posted. */
    public synchronized List<JSONObject> getDeliveries() {
        return new ArrayList<>(deliveries);
    }

    private void answer(HttpExchange exchange, boolean login) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean signed = Rsa.getMD5("Timestamp=" + request.optString("Timestamp") + md5Key)
                    .equals(request.optString("ClientSign"));
            if (login) {
                reply = signed ? login(request.getString("playerId"))
                        : reply.put("code", 0).put("msg", "签名错误");
            } else {
                if (signed) {
                    synchronized (this) {
                        deliveries.add(request);
                    }
                }
                reply.put("Code", signed ? 2 : 0);
            }
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject login(String playerId) throws JSONException {
        boolean isReg = players.add(playerId);
        return new JSONObject()
                .put("code", 1)
                .put("account", "hw" + playerId)
                .put("pwd", Rsa.getMD5(playerId + md5Key).substring(0, 16))
                .put("isReg", isReg);
    }
}

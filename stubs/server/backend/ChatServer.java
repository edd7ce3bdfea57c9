/*
 * Stand-in for the lender's Pomelo chat servers (gate and connector), which can't be had: one
 * okhttp MockWebServer on 127.0.0.1 that takes every connection as a WebSocket and speaks what the
 * app's PomeloClient speaks. Each frame is one JSON object: a request {"id":n,"route":..,"body":{..}}
 * gets the reply {"id":n,"body":{..}}; a push is {"route":..,"body":..}. The gate request
 * (gate.gateHandler.queryEntry) is answered with this server's own address, which is the connector
 * too. Any other route is answered with the body a run seeded for it, or {"code":404}. It invents
 * no data, and records every request for the run to read.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ChatServer {

    public static final String GATE = "gate.gateHandler.queryEntry";

    /** One request as the server read it. */
    public static class Request {
        public final String route;
        public final JSONObject body;

        Request(String route, JSONObject body) {
            this.route = route;
            this.body = body;
        }

        @Override
        public String toString() {
            return route + " " + body;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    private final WebSocketListener peer = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            sockets.add(socket);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JSONObject msg = new JSONObject(text);
                String route = msg.getString("route");
                requests.add(new Request(route, msg.optJSONObject("body")));
                String body = GATE.equals(route)
                        ? "{\"code\":200,\"host\":\"" + host() + "\",\"port\":" + port() + "}"
                        : answers.containsKey(route) ? answers.get(route) : "{\"code\":404}";
                socket.send("{\"id\":" + msg.getInt("id") + ",\"body\":" + body + "}");
            } catch (JSONException e) {
                socket.close(1003, "bad frame");
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            sockets.remove(socket);
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            sockets.remove(socket);
        }
    };

    public ChatServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(peer);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getPort();
    }

    /** Seeds the reply body (a JSON object) for a route. */
    public void seed(String route, String body) {
        answers.put(route, body);
    }

    /** Sends a push to every open connection. */
    public void push(String route, String body) {
        for (WebSocket socket : sockets) socket.send("{\"route\":\"" + route + "\",\"body\":" + body + "}");
    }

    /** Open connections (the gate's are closed by the app once it has its answer). */
    public int connections() {
        return sockets.size();
    }

    /** Drops every connection, as a server restart would. */
    public void dropAll() {
        for (WebSocket socket : sockets) socket.close(1001, "going away");
    }

    public void reset() {
        dropAll();
        answers.clear();
        requests.clear();
    }

    /** Requests of a route, in order. */
    public List<Request> requests(String route) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) if (r.route.equals(route)) found.add(r);
        return found;
    }
}

/*
 * Keeps one WebSocket to the chat server and matches replies to the requests that caused them.
 * request tags each frame with a fresh id from reqId and parks its callback in callBacks.
 * onMessage, on the socket's reader thread, takes that callback back out by id, and hands frames
 * without an id to the current listener. A close or failure empties callBacks, clears connected
 * and notifies the listener. init must run before request, because request drops frames while
 * socket is null.
 */
package com.fenrevan.finaassistant.common.net.socket;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Pomelo-style chat client over a WebSocket (ws://host:port). Each frame is one JSON object:
 * a request is {"id":n,"route":..,"body":{..}}, its reply {"id":n,"body":{..}}, and a server push
 * {"route":..,"body":{..}} with no id. Replies and pushes are handed on from the socket's reader
 * thread. When the socket closes or fails, the listener gets the route "disconnect".
 */
public class PomeloClient {

    private static final String TAG = PomeloClient.class.getSimpleName();
    private static final String DISCONNECT = "disconnect";

    private final String url;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * incrementAndGet makes the first id 1; ids are unique only within one client.
     */
    private final AtomicInteger reqId = new AtomicInteger();
    /**
     * Shared between callers' threads and the reader thread, hence a concurrent map. An entry
     * leaves on its reply, on a failed send, or in bulk when the connection ends; in that last
     * case the callback is never called.
     */
    private final Map<Integer, DataCallBack> callBacks = new ConcurrentHashMap<>();
    private volatile DataListener listener;
    /**
     * True only from onOpen until the first close, failure or disconnect().
     */
    private volatile boolean connected;
    private WebSocket socket;

    public PomeloClient(String host, int port) {
        url = "ws://" + host + ":" + port;
    }

    /**
     * Opens the socket. Requests made before it is open are queued and sent once it is.
     */
    public void init() {
        socket = okHttpClient.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject json = new JSONObject(text);
                    if (json.has("id")) {
                        // remove rather than get, since each id is answered once. A reply whose id
                        // is unknown or already cleared is dropped.
                        DataCallBack callBack = callBacks.remove(json.getInt("id"));
                        if (callBack != null) {
                            JSONObject body = json.optJSONObject("body");
                            // A reply with no object body still reaches its callback, with an
                            // empty object.
                            callBack.responseData(body != null ? body : new JSONObject());
                        }
                    } else {
                        // Read once into a local, so a concurrent removeReceiverDataListener
                        // cannot null it between the check and the call.
                        DataListener l = listener;
                        if (l != null) {
                            // The listener gets the whole frame, not just its body. A push without
                            // a route arrives with an empty route string.
                            l.receiveData(json.optString("route"), json);
                        }
                    }
                } catch (JSONException e) {
                    // Frames that are not a JSON object, or whose id is not an int, are dropped;
                    // the matching callback then stays registered.
                    Log.w(TAG, "bad message: " + text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with a normal-closure code so the close handshake
                // completes.
                webSocket.close(1000, null);
                closed();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "socket failure: " + t);
                closed();
            }
        });
    }

    /**
     * Shared end path for onClosing and onFailure. Pending callbacks are discarded without being
     * called, then the listener gets the disconnect route with an empty object.
     */
    private void closed() {
        connected = false;
        callBacks.clear();
        DataListener l = listener;
        if (l != null) {
            l.receiveData(DISCONNECT, new JSONObject());
        }
    }

    public void request(String route, JSONObject body, DataCallBack callBack) {
        // A JSONException while building the message skips this id but leaves no callback behind.
        int id = reqId.incrementAndGet();
        JSONObject msg = new JSONObject();
        try {
            msg.put("id", id);
            msg.put("route", route);
            msg.put("body", body != null ? body : new JSONObject());
        } catch (JSONException e) {
            return;
        }
        // Registered before send, so a reply that arrives on the reader thread before this method
        // returns still finds it.
        if (callBack != null) {
            callBacks.put(id, callBack);
        }
        // send returns false when the frame cannot be queued, e.g. once the socket is closing. The
        // callback is then withdrawn, and the caller gets neither a reply nor an error.
        if (socket == null || !socket.send(msg.toString())) {
            callBacks.remove(id);
        }
    }

    public void setReceiverDataListener(DataListener listener) {
        this.listener = listener;
    }

    public void removeReceiverDataListener() {
        listener = null;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Clears state at once, but does not itself send the disconnect route to the listener.
     */
    public void disconnect() {
        connected = false;
        callBacks.clear();
        if (socket != null) {
            socket.close(1000, null);
        }
    }
}

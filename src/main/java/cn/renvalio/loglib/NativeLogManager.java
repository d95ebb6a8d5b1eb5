/*
 * A single shared instance holds the log hosts' settings, two websockets and a server clock
 * offset. The setters must run before openWsServer: sockets read their URL and the pid and
 * pversion headers only when they open. openWsServer builds the OkHttp client once, opens any
 * missing socket and refreshes the offset. A closed or failed socket clears its own field, so the
 * next openWsServer opens it again. Until then the send methods return false.
 */
package cn.renvalio.loglib;

import android.text.TextUtils;
import android.util.Log;

import cn.renvalio.loglib.websocket.WsHttpInterceptor;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Log channel to the log hosts: one websocket for business events (wsBizUrl) and one for technical
 * metrics (wsTechUrl), and the server clock offset read from the time api. An unreachable host
 * only leaves the socket closed; openWsServer tries again.
 */
public class NativeLogManager {
    private static final String TAG = "NativeLogManager";
    /** Prints the socket's traffic and state to logcat. */
    public static boolean showWsLog = true;
    private static final NativeLogManager instance = new NativeLogManager();

    private String serverTimeApi;
    private String pid = "";
    private String pversion = "";
    private String wsBizUrl;
    private String bizUrl;
    private String wsTechUrl;
    private String techUrl;
    /**
     * The OkHttp callback thread writes this value and getServerTime reads it without a lock.
     */
    private volatile long serverTimeOffset;
    /**
     * Built on the first openWsServer call and kept afterwards.
     */
    private OkHttpClient client;
    private WebSocket bizSocket;
    private WebSocket techSocket;

    public static NativeLogManager getInstance() {
        return instance;
    }

    public void setServerTimeApi(String serverTimeApi) {
        this.serverTimeApi = serverTimeApi;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPversion(String pversion) {
        this.pversion = pversion;
    }

    public void setEnvi(String wsBizUrl, String bizUrl, String wsTechUrl, String techUrl) {
        this.wsBizUrl = wsBizUrl;
        this.bizUrl = bizUrl;
        this.wsTechUrl = wsTechUrl;
        this.techUrl = techUrl;
    }

    /** Local time corrected by the server clock (the time api's Date header). */
    public long getServerTime() {
        // With an offset of 3800 ms, a local time of 10,000 gives 13,800. The offset stays 0 until
        // the first time reply arrives.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** Opens the sockets that are not open yet and reads the server clock. */
    public synchronized void openWsServer() {
        // Only interceptors registered before the first call are added, because the client is
        // never rebuilt.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor interceptor : WsHttpInterceptor.getInterceptors()) {
                builder.addInterceptor(interceptor);
            }
            client = builder.build();
        }
        // open gives null for an empty or invalid URL, so that socket stays absent and is tried
        // again on the next call.
        if (bizSocket == null) bizSocket = open(wsBizUrl, true);
        if (techSocket == null) techSocket = open(wsTechUrl, false);
        syncServerTime();
    }

    public boolean sendBizLog(String message) {
        WebSocket socket = bizSocket;
        // The field is read once so that dropSocket on another thread cannot null it between the
        // check and the send. send gives false when the socket is closing or its queue is full.
        return socket != null && socket.send(message);
    }

    public boolean sendTechLog(String message) {
        WebSocket socket = techSocket;
        return socket != null && socket.send(message);
    }

    public synchronized void closeWs() {
        // Code 1000 is a normal closure. The fields are cleared right away, so the later onClosed
        // finds no match in dropSocket.
        if (bizSocket != null) bizSocket.close(1000, "close");
        if (techSocket != null) techSocket.close(1000, "close");
        bizSocket = null;
        techSocket = null;
    }

    private WebSocket open(String url, final boolean biz) {
        // open needs client already built, which openWsServer makes sure of.
        if (TextUtils.isEmpty(url)) return null;
        Request request;
        try {
            // OkHttp accepts http, https, ws and wss URLs and throws IllegalArgumentException for
            // anything else.
            request = new Request.Builder().url(url).header("pid", pid).header("pversion", pversion).build();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad log url " + url);
            return null;
        }
        return client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                log("open " + url);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                log("message " + text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                log("closed " + url + " " + code);
                // The failure and close paths both clear the field so that openWsServer can open
                // again.
                dropSocket(webSocket, biz);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                log("failure " + url + " " + t);
                dropSocket(webSocket, biz);
            }
        });
    }

    /**
     * The identity check stops a late callback from an old socket from clearing a newer one opened
     * since.
     */
    private synchronized void dropSocket(WebSocket socket, boolean biz) {
        if (biz && bizSocket == socket) bizSocket = null;
        if (!biz && techSocket == socket) techSocket = null;
    }

    private void syncServerTime() {
        if (TextUtils.isEmpty(serverTimeApi)) return;
        Request request;
        try {
            request = new Request.Builder().url(serverTimeApi).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        // The request's send time is taken so the round trip can be split in half.
        final long sent = System.currentTimeMillis();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("server time failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Date date = response.headers().getDate("Date");
                // The body is never read, but the response is closed to free the connection.
                response.close();
                if (date != null) {
                    // The server time is compared with the midpoint of the round trip. For
                    // example, sent at 1000, reply at 1400 and a Date of 5000 give 5000 - 1200 =
                    // 3800. HTTP dates have whole-second resolution.
                    serverTimeOffset = date.getTime() - (sent + System.currentTimeMillis()) / 2;
                }
            }
        });
    }

    private static void log(String msg) {
        // Logging is on by default, and callers can turn it off through showWsLog.
        if (showWsLog) Log.i(TAG, msg);
    }
}

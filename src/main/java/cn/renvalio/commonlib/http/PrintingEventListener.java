/*
 * One instance per call, made by newFactory for OkHttp's event listener hook, so the start times
 * and the track belong to a single call. OkHttp reports each phase as it starts and ends. Each end
 * handler subtracts the matching start time or records a byte count in the RequestTrackEntity, and
 * callEnd or callFailed prints one debug line.
 */
package cn.renvalio.commonlib.http;

import android.util.Log;

import cn.renvalio.lib.network.http.model.RequestTrackEntity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/** Times each call's phases (dns, connect, tls, bytes) and prints them when the call ends. */
public class PrintingEventListener extends EventListener {
    private static final String TAG = "PrintingEventListener";
    /**
     * Fields a call never reaches, such as secureDt for plain http, keep whatever
     * RequestTrackEntity starts them at.
     */
    private final RequestTrackEntity track = new RequestTrackEntity();
    /**
     * Wall-clock milliseconds. A phase that happens again, such as a retried connect, overwrites
     * its start.
     */
    private long callStart, dnsStart, secureStart, connectStart;

    public static EventListener.Factory newFactory() {
        // A fresh listener for each call keeps concurrent calls from sharing fields.
        return call -> new PrintingEventListener();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void callStart(Call call) {
        callStart = now();
        track.url = call.request().url().toString();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = now();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
        track.dnsDt = now() - dnsStart;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
        connectStart = now();
    }

    @Override
    public void secureConnectStart(Call call) {
        secureStart = now();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        track.secureDt = now() - secureStart;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
        // Measured from connectStart, so for https it includes the TLS handshake; for example, a
        // connect starting at 100 ms and ending at 180 ms gives 80.
        track.firstPackageDt = now() - connectStart;
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        track.requestHeadersByteCount = request.headers().byteCount();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        track.requestBodyByteCount = byteCount;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        track.responseHeadersByteCount = response.headers().byteCount();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        track.responseBodyByteCount = byteCount;
        // The same byte count goes into both fields.
        track.bodySize = byteCount;
    }

    @Override
    public void callEnd(Call call) {
        track.callDt = now() - callStart;
        Log.d(TAG, track.url + " " + track.callDt + "ms dns " + track.dnsDt + " connect " + track.firstPackageDt
                + " ssl " + track.secureDt + " body " + track.bodySize);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Prints only the elapsed time and the exception, not the phase timings gathered so far.
        Log.d(TAG, track.url + " failed after " + (now() - callStart) + "ms: " + ioe);
    }
}

/*
 * The map that request building fills from the common headers and then the per-request ones.
 * Putting a key again replaces its value but keeps the key's first position in the order.
 */
package cn.renvalio.lib.network.http.model;

import java.util.LinkedHashMap;

/** Request headers in insertion order; a null key or value is left out. */
public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    public void put(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
    }

    public void put(HttpHeaders headers) {
        if (headers != null && headers.headersMap != null) {
            for (java.util.Map.Entry<String, String> e : headers.headersMap.entrySet()) put(e.getKey(), e.getValue());
        }
    }
}

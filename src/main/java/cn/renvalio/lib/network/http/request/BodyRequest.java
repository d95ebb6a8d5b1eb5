/*
 * Adds a body to Request. A JSON string set by upJson comes first. Otherwise the params become a
 * form body, or they stay in the url when isSpliceUrl(true) is set.
 */
package cn.renvalio.lib.network.http.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A request with a body: a JSON string, else the params as a form (unless they are spliced into the url). */
public abstract class BodyRequest<R extends BodyRequest<R>> extends Request<R> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private String json;
    private boolean spliceUrl;

    protected BodyRequest(String method, String url) {
        super(method, url);
    }

    public R upJson(String json) {
        this.json = json;
        return self();
    }

    public R isSpliceUrl(boolean spliceUrl) {
        this.spliceUrl = spliceUrl;
        return self();
    }

    @Override
    protected boolean paramsInUrl() {
        // When true, the base build adds the params to the url as query parameters.
        return spliceUrl;
    }

    @Override
    protected RequestBody body() {
        if (json != null) return RequestBody.create(json, JSON);
        FormBody.Builder form = new FormBody.Builder();
        if (!spliceUrl) {
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        }
        // An empty form is still returned when params go in the url, because OkHttp rejects POST
        // and PUT without a body.
        return form.build();
    }
}

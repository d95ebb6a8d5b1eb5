package cn.renvalio.lib.network.http.request;

import okhttp3.RequestBody;

/** A GET request; params go into the url. */
public class GetRequest extends Request<GetRequest> {
    public GetRequest(String url) {
        super("GET", url);
    }

    @Override
    protected RequestBody body() {
        return null;
    }
}

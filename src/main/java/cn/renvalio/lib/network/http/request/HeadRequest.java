package cn.renvalio.lib.network.http.request;

import okhttp3.RequestBody;

/** A HEAD request; params go into the url. */
public class HeadRequest extends Request<HeadRequest> {
    public HeadRequest(String url) {
        super("HEAD", url);
    }

    @Override
    protected RequestBody body() {
        return null;
    }
}

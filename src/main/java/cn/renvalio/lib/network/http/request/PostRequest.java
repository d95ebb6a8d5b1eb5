/*
 * Sends POST with BodyRequest's JSON, form, or url params.
 */
package cn.renvalio.lib.network.http.request;

/** A POST request. */
public class PostRequest extends BodyRequest<PostRequest> {
    public PostRequest(String url) {
        super("POST", url);
    }
}

/*
 * Sends PUT with BodyRequest's JSON, form, or url params.
 */
package cn.renvalio.lib.network.http.request;

/** A PUT request. */
public class PutRequest extends BodyRequest<PutRequest> {
    public PutRequest(String url) {
        super("PUT", url);
    }
}

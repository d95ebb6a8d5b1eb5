/*
 * Sends DELETE with BodyRequest's JSON, form, or url params.
 */
package cn.renvalio.lib.network.http.request;

/** A DELETE request. */
public class DeleteRequest extends BodyRequest<DeleteRequest> {
    public DeleteRequest(String url) {
        super("DELETE", url);
    }
}

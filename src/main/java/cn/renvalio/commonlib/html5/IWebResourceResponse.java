package cn.renvalio.commonlib.html5;

/**
 * A response served by the app instead of the network; each engine's implementation is its own
 * WebResourceResponse type (see IWebView.makeResponse).
 */
public interface IWebResourceResponse {
}

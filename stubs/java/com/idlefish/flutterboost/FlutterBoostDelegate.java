// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoostDelegate (not served): the app's handler
// of page pushes.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}

/*
 * Gathers statistics and forwards them through EventUtil. Two static maps collect data between
 * calls. rpcMap counts how often each RPC method is invoked and is reported when the user exits
 * the app. eventMap collects performance values through addEvent and is sent by uploadEventMap,
 * and release clears both maps. The stat and statNetRequest overloads send one-off events,
 * dropping timings longer than DELTA_MAX_TIME.
 */
package cn.renvalio.commonlib.utils;

import android.text.TextUtils;

import cn.renvalio.commonlib.App;
import cn.renvalio.lib.network.http.model.RequestTrackEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * @Description: 对统计进行一些处理
 */
public class StatUtil {
    private static final String TAG = StatUtil.class.getSimpleName();
    /**
     * 1000 × 60 × 100 = 6,000,000 ms, or 100 minutes; longer timings are not reported.
     */
    public static final long DELTA_MAX_TIME = 1000L * 60 * 100;

    private StatUtil() {
    }

    private static Map<String, Object> eventMap = new HashMap<>();

    private static Map<String, Object> rpcMap = new HashMap<>();

    public static void addEvent(String key, Object value) {
        if (eventMap != null)
            eventMap.put(key, value);
    }


    /**
     * @param eventName stat name
     * 统计一些性能相关的
     */
    public static void uploadEventMap(String eventName) {
        // When an H5 download time is present, the Lottie time is removed before sending. The map
        // is not cleared afterwards, so values remain until release.
        if (eventMap != null && eventMap.containsKey("download_h5_dt")) {
            if (eventMap.containsKey("lottiw_dt")) {
                eventMap.remove("lottiw_dt");
            }
        }
        EventUtil.addEventIts("info", eventName, null, eventMap);
    }

    /**
     * @param method 点击的方法名
     */
    public static void addRpcStat(String method) {
        if (rpcMap != null) {
            if (rpcMap.containsKey(method)) {
                // Counts are boxed Integers and unboxed through the cast; two calls for
                // "openMiniApp" leave it at 2.
                int count = (int) rpcMap.get(method) + 1;
                rpcMap.put(method, count);
            } else {
                rpcMap.put(method, 1);
            }
        }
    }

    /**
     * 退出APP时统计各方法的调用次数
     * {"openMiniApp":2, "audioPay":1, "uploadOSSFiles":3}
     */
    public static void outApp() {
        // Sends the current counts without clearing them, logs the exit and then clears
        // OpenMiniAppUtil's click timestamps; release is what empties rpcMap.
        stat("rpc_count", rpcMap);
        EventUtil.addEvent("out_app", null, null);
        OpenMiniAppUtil.clearData();
    }

    public static void release() {
        if (rpcMap != null) {
            rpcMap.clear();
        }

        if (eventMap != null) {
            eventMap.clear();
        }
    }

    /**
     * eventName event 统计名称
     * timeBefore dt时间
     * timeAfter dt 时间
     * type content type
     */
    public static void stat(String eventName, long timeBefore, long timeAfter, String type, JSONArray packages) {
        // Example: before 1000 and after 4500 give "3500". Only values above DELTA_MAX_TIME are
        // dropped.
        long deltaTime = timeAfter - timeBefore;
        Map<String, Object> map = new HashMap<>();

        //跳过异常
        if (deltaTime > DELTA_MAX_TIME) {
            return;
        }
        map.put("delta_time", String.valueOf(deltaTime));
        if (!TextUtils.isEmpty(type)) {
            map.put("package_type", type);
        }

        if (packages != null) {
            map.put("packages", packages.toString());
        }

        EventUtil.addEvent(eventName, null, null, map);
    }


    /**
     * js端统计需要
     * js端 send 统计
     */
    public static void stat(String eventName, Map<String, Object> values) {
        EventUtil.addEventIts("info", eventName, null, values);
    }

    /**
     * 下载结果统计
     */
    public static void stat(String eventName, String url, String resultFlag, int statusCode, String message) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("down_url", url);
            map.put("result_flag", resultFlag);
            // Concatenating with "" turns the status code into text and a null message into
            // "null".
            map.put("status_code", statusCode + "");
            map.put("message", message + "");
            EventUtil.addEvent(eventName, null, null, map);
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 对网络请求的统计
     *
     * @param eventName 统计事件名称
     * @param cost      统计的时间
     */
    public static void statNetRequest(String eventName, long cost, RequestTrackEntity requestTrackEntity) {
        Map<String, Object> map = new HashMap<>();
        // The whole event is dropped when either the call duration or the measured cost exceeds
        // DELTA_MAX_TIME.
        if (requestTrackEntity.getCallDt() > StatUtil.DELTA_MAX_TIME) {
            return;
        }
        if (cost > StatUtil.DELTA_MAX_TIME) {
            return;
        }
        map.put("delta_time", cost);
        map.put("dns_dt", requestTrackEntity.getDnsDt());
        map.put("ssl_dt", requestTrackEntity.getSecureDt());
        map.put("connect_dt", requestTrackEntity.getFirstPackageDt());
        map.put("call_dt", requestTrackEntity.getCallDt());
        if (!TextUtils.isEmpty(requestTrackEntity.getFunFrom())) {
            map.put("fun_from", requestTrackEntity.getFunFrom());
        } else {
            map.put("fun_from", eventName);
        }
        map.put("request_url", requestTrackEntity.getUrl());
        map.put("network_status", NetworkUtil.getNetworkState(App.appContext));
        // Request and response sizes each add body and header byte counts.
        map.put("req_size", requestTrackEntity.getRequestBodyByteCount() + requestTrackEntity.getRequestHeadersByteCount());
        map.put("res_size", requestTrackEntity.getResponseBodyByteCount() + requestTrackEntity.getResponseHeadersByteCount());
        //记录响应body大小
        if(requestTrackEntity.getBodySize() > 0){
            map.put("body_size", requestTrackEntity.getBodySize());
        }
        EventUtil.addEventIts("info", "net", "request", map);
    }

    /**
     * 对网络请求的统计
     * @param eventName 统计事件名称
     * @param cost 统计的时间
     */
    public static void statNetRequest(String eventName, String url, long cost, RequestTrackEntity requestTrackEntity) {
        // The url argument is not used; the overload delegates with the other three values.
        statNetRequest(eventName,cost,requestTrackEntity);
    }


}

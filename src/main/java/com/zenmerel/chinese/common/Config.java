/*
 * Points the logging library and the shared host tables at each environment's servers. setEnvi
 * first registers fixed qa, sim and production URL triples for the resource, upload and API hosts.
 * It then picks the event and metrics log endpoints itself from Envi.getTempEnvi() and passes them
 * to NativeLogManager. It keeps no state of its own; everything it sets lives in those singletons
 * and static fields.
 */
package com.zenmerel.chinese.common;

import cn.renvalio.commonlib.common.EnviHost;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.loglib.NativeLogManager;

public class Config {

    public void setEnvi() {
        EventUtil.setLogByEvent(false);

        // 用于时间校准接口
        NativeLogManager.getInstance().setServerTimeApi("https://main-gateway.example/api/account_center/setting/getSystemTime");
        // PKM 域名配置
        EnviHost.Pkm1.setPkm1("https://res-cdn.example/v1/qa", "https://res-cdn.example/v1/sim", "https://res-online.example/v1/online");
        // 文件上传接口域名配置
        EnviHost.FileLogUploadUrl.setFsUrl("https://upload-qa.example/uploadFile", "https://upload-sim.example/uploadFile", "https://upload-prod.example/uploadFile");

        String wsBizUrl;
        String bizUrl;
        String wsTechUrl;
        String techUrl;

        // A value of 1 selects the qa-named log hosts, 2 the sim-named ones, and any other value
        // the prod ones. Only the prod branch uses secure wss sockets.
        switch(Envi.getTempEnvi()) {
            case 1:
                wsBizUrl = "ws://eventlog-qa.example/websocket";
                bizUrl = "https://eventlog-qa.example";
                wsTechUrl = "ws://metricslog-qa.example/websocket";
                techUrl = "https://metricslog-qa.example";
                break;
            case 2:
                wsBizUrl = "ws://eventlog-sim.example/websocket";
                bizUrl = "https://eventlog-sim.example";
                wsTechUrl = "ws://metricslog-sim.example/websocket";
                techUrl = "https://metricslog-sim.example";
                break;
            default:
                wsBizUrl = "wss://eventlog-prod.example/websocket";
                bizUrl = "https://eventlog-prod.example";
                wsTechUrl = "wss://metricslog-prod.example/websocket";
                techUrl = "https://metricslog-prod.example";
        }

        // This is a static flag, so it applies to every NativeLogManager user and not only to this
        // instance.
        NativeLogManager.showWsLog = false;
        NativeLogManager.getInstance().setPid("1");
        NativeLogManager.getInstance().setPversion("0");

        // 用于时间校准接口
        NativeLogManager.getInstance().setServerTimeApi("https://clock.example/time");
        // 日志相关域名配置
        NativeLogManager.getInstance().setEnvi(wsBizUrl, bizUrl, wsTechUrl, techUrl);

        // 业务 API
        EnviHost.Api.setApi("https://gateway-qa.example/api","https://gateway-sim.example/api","https://main-gateway.example/api");
    }
}

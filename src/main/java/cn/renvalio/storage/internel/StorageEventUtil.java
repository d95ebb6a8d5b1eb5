/*
 * Packs a storage failure's code and message into a map and sends it as an ITS event of type
 * error.
 */
package cn.renvalio.storage.internel;

import java.util.HashMap;
import java.util.Map;

import cn.renvalio.commonlib.utils.EventUtil;

/**
 * Reports storage failures as ITS error events.
 */
public class StorageEventUtil {

    public static void addItsError(String module, String func, String code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        // A null message is sent as the text null.
        map.put("message", String.valueOf(message));
        EventUtil.addEventIts("error", module, func, map);
    }
}

package cn.renvalio.commonlib.arouter;

import java.util.Map;

import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.router.services.LogService;

/**
 * The "/log/service" provider: its events go to the app's event log.
 */
public class LogServiceImpl implements LogService {
    @Override
    public void addEventIts(String type, String modCode, String funcCode, Map<String, Object> map) {
        EventUtil.addEventIts(type, modCode, funcCode, map);
    }
}

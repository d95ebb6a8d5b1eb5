package cn.renvalio.router.services;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

/**
 * Event log provider, routed at "/log/service".
 */
public interface LogService extends IProvider {
    void addEventIts(String type, String modCode, String funcCode, Map<String, Object> map);
}

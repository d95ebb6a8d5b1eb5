package cn.renvalio.router.services;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Device OAID service, provided at "/oaid/oaid_service".
 */
public interface OaIdService extends IProvider {

    /** Reports the app's activation with the device OAID to the given API host. */
    void reportOaIdActive(String apiHost);
}

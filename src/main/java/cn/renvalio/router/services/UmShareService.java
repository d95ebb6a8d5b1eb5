package cn.renvalio.router.services;

import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Share service, provided at "/um/um_service".
 */
public interface UmShareService extends IProvider {

    /** Frees what the share SDK holds for the closing activity. */
    void release();

    /** Share SDKs answer through the activity result. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

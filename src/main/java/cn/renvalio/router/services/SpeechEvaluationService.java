package cn.renvalio.router.services;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Speech evaluation provider, routed at "/speech/evaluation/service".
 */
public interface SpeechEvaluationService extends IProvider {
    /** True when the recording named by url (a path, a file:// url or a url ending in its file name) is kept here. */
    boolean isAudioFileExist(String url);
}

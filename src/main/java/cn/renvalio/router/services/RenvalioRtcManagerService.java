/*
 * Defines the ARouter provider contract for a real-time audio and video engine. It covers room
 * join, leave and switching, sub-rooms, muting, local and remote video setup, preview, camera,
 * volumes and recording format, stickers and face effects, plus a family of `objcLiveEngine*`
 * calls. Many methods have defaults that do nothing, return -1 or return null, so an
 * implementation overrides only what its engine supports. Callers must therefore handle -1 and
 * null as the result of an unsupported call. The other methods have no default and must be
 * implemented.
 */
package cn.renvalio.router.services;

import android.content.Context;
import android.view.View;

import cn.renvalio.router.rtc.AbsRTcTextureView;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface RenvalioRtcManagerService extends IProvider {
    /**
     * Returns a long, the same type as the format argument of
     * `objcLiveEngineSetAudioRecordDataFormat`.
     */
    long getAudioRecordDataFormat();

    void setAudioRecordingListener(IRecordFrameCallBackListener listener);

    void setAudioPlaybackVolume(int volume);

    boolean startDump();

    boolean stopDump();

    /**
     * 切换音频播放通道
     */
    int setVolumeType(int type);

    int useCustomVolumeView();

    /**
     * The default returns null, so callers must allow for having no texture view.
     */
    default AbsRTcTextureView createAbsRTcTextureView(Context context) {
        return null;
    }

    default void onStart() {
    }

    default void onStop() {
    }

    /**
     * Lifecycle and room defaults are empty, so calling them on an implementation that does not
     * override them has no effect.
     */
    default void join(String roomId, String userId) {
    }

    default void leave(String roomId) {
    }

    default void switchRoom(String roomId) {
    }

    default void destroy() {
    }

    String objcGetCatonRateWithType(String userId);

    /**
     * The -1 returned by these defaults is the only sign that the call was not handled.
     */
    default int muteAudio(long uid, boolean muted, String roomId) {
        return -1;
    }

    default int muteVideo(long uid, boolean muted, String roomId) {
        return -1;
    }

    default int setDefaultMuteAllRemoteAudioStreams(boolean mute, String roomId) {
        return -1;
    }

    default int setDefaultMuteAllRemoteVideoStreams(boolean mute, String roomId) {
        return -1;
    }

    default int muteLocalAudioSubRoom(boolean muted, String roomId) {
        return -1;
    }

    default int muteLocalVideoSubRoom(boolean muted, String roomId) {
        return -1;
    }
    default int muteLocalVideo(boolean muted) {
        return -1;
    }

    Map<String, Integer> getUserVideoFps();

    int getFrameRate();

    void objcEnableAndroidMic();

    void objcDisableAndroidMic();

    /**
     * The default returns no sub-room id (null), and `destroySubRoom` does nothing by default.
     */
    default String createSubRoom(String roomId) {
        return null;
    }

    default void destroySubRoom(String roomId) {
    }

    default void enableAudio(boolean enabled) {
    }

    /**
     * The roomId overloads have separate defaults and do not forward to the single-argument forms,
     * so each one must be overridden on its own.
     */
    default void enableAudio(boolean enabled, String roomId) {
    }

    default void enableVideo(boolean enabled) {
    }

    default void enableVideo(boolean enabled, String roomId) {
    }

    default void setupLocalVideo(String roomId, View view) {
    }

    /**
     * This richer overload does not delegate to the two-argument form; an implementation that
     * overrides only one of them leaves the other as a no-op.
     */
    default void setupLocalVideo(String roomId, View view, String uniqueId, int viewRenderMode) {
    }

    default void setupRemoteVideo(String roomId, View view) {
    }

    default void setupRemoteVideo(String roomId, View view, String uniqueId, int viewRenderMode) {
    }

    /**
     * Preview defaults return -1 just like the mute calls, so a caller cannot tell an unsupported
     * preview apart from a failure code.
     */
    default int startPreview(String roomId) {
        return -1;
    }

    default int stopPreview(String roomId) {
        return -1;
    }

    /**
     * Both `switchCamera` overloads have no default, so each implementation must handle both the
     * room-scoped and the unscoped form.
     */
    int switchCamera(int cameraId);

    int switchCamera(int cameraId, String roomId);

    int setStickerEffect(String effects);

    void setMicRecordVolumeListener(IRecordOnVolumeUpdateListener listener);

    int objcSetRemoteUserPriority(long uid, int userPriority);

    /**
     * Takes a path and reports whether the live engine can be used with it; `objcLiveEngineInit`
     * is the separate call that sets it up with an app id.
     */
    boolean objcLiveEngineIsAvaliable(String path);

    void objcLiveEngineInit(String appId);

    void objcLiveEngineUnInit();

    void objcLiveEngineJoin();

    void objcLiveEngineLeave();

    void objcLiveEngineUnmuteLocalAudio();

    void objcLiveEngineUnmuteLocalVideo();
    int objcLiveEngineMuteLocalVideo(boolean flag);

    void objcLiveEngineUnmuteRemoteAudio(long uid);

    void objcLiveEngineMuteRemoteAudio(long uid);

    void objcLiveEngineUnmuteRemoteVideo(long uid);

    void objcLiveEngineMuteRemoteVideo(long uid);
    int objcLiveEngineStartPreview();

    int objcLiveEngineStopPreview();

    int objcLiveEngineSetParameter(String param, boolean setPropertyBool);

    String objcLiveEngineGetVersion();

    int objcLiveEngineMuteLocalAudio(boolean flag);

    int objcLiveEngineMuteAudio(long uid, boolean flag);

    int objcLiveEngineGetAudioRecordingVolume();

    int objcLiveEngineSetAudioRecordingVolume(long volume);

    int objcLiveEngineGetAudioPlaybackVolume(long uid);

    int objcLiveEngineSetAudioPlaybackVolume(long uid, long volume);

    int objcLiveEngineGetAudioAllPlaybackVolume();

    int objcLiveEngineSetAudioAllPlaybackVolume(long volume);

    int objcLiveEngineSetAudioRecordDataFormat(long format);

    int objcLiveEngineMuteVideo(long uid, boolean flag);

    int objcLiveEngineSetRemoteVideoStream(long uid, int resolutionType);

    int objcLiveEngineEnableDualStreamMode(boolean open);

    int objcLiveEngineSetDefaultMuteAllRemoteAudioStreams(boolean flag);

    int objcLiveEngineSetDefaultMuteAllRemoteVideoStreams(boolean flag);

    int setLocalVideoCaptureRotation(int rotation);

    /**
     * 是那否支持某解码类型
     */
    boolean isSupportedTheSdkType(String type);
    /**
     * 人脸融合初始化
     */
    int faceEffectInit(FaceEffectCallback faceEffectCallback);

    /**
     * 融合的人脸销毁
     */
    int faceEffectDestroy(FaceEffectCallback faceEffectCallback );

    /**
     * 去除所有道具
     */
    int removeAllFaceEffect();
}

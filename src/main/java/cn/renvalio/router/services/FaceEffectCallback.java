package cn.renvalio.router.services;

/** Handed to RenvalioRtcManagerService by its callers; the engine's service defines what it tells. */
public interface FaceEffectCallback {
}

package cn.renvalio.commonlib.model.user.model;

/** A passed captcha check: the token that later auth code requests carry. */
public class CaptChaCheckModel {
    public String token;
}

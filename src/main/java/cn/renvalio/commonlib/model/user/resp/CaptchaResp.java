package cn.renvalio.commonlib.model.user.resp;

/** The passport's reply to a captcha request: the captcha's id and its image (a data URL). */
public class CaptchaResp {
    public boolean success;
    public String msg;
    public Captcha data;

    public static class Captcha {
        public String captchaId;
        public String image;
    }
}

package cn.renvalio.commonlib.model.user.model;

/** The passport's signed-in account: its account id and the session token (user-token). */
public class LoginModel {
    public String account;
    public String sessionId;
}

package cn.renvalio.commonlib.model.user.resp;

import cn.renvalio.commonlib.model.user.model.LoginModel;

/** The passport's reply to a sign-in. */
public class LoginResp {
    public boolean success;
    public String msg;
    public LoginModel data;
}

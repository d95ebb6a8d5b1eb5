package cn.renvalio.commonlib.model.user.resp;

import cn.renvalio.commonlib.model.user.model.AuthCodeModel;

/** The passport's reply to an auth code request. */
public class AuthCodeResp {
    public boolean success;
    public String msg;
    public AuthCodeModel data;
}

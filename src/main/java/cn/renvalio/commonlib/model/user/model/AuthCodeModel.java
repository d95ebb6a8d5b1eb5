package cn.renvalio.commonlib.model.user.model;

/** A sent auth code: the phone it went to and how many seconds it stays valid. */
public class AuthCodeModel {
    public String phone;
    public int expire;
}

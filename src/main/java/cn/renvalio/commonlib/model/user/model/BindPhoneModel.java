package cn.renvalio.commonlib.model.user.model;

/** A WeChat bind: the account the WeChat ids now belong to and the phone bound to it, if any. */
public class BindPhoneModel {
    public String account;
    public String phone;
}

/*
 * Callback for a third-party login: success gets a string map, and error gets one of the codes
 * below.
 */
package cn.renvalio.login;

import java.util.Map;

public interface ThirdLoginListener {

    void success(Map<String,String> result);

    void error(int code, String msg);

    int CODE_CANCEL = -2;
    int CODE_FAIL = -4;
    int CODE_NO_LOGIN = -3;
    int CODE_NO_INSTALL = -1;
    int CODE_GMS_NO_INSTALL = -5;
    int CODE_SUCCESS = 0;
}

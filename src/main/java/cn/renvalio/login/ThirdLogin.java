/*
 * Defines the contract for third-party sign-in providers: start a login from an activity with a
 * listener, take activity results and report a name. The shared list gets the Facebook and Google
 * providers when the interface is initialized.
 */
package cn.renvalio.login;

import android.app.Activity;
import android.content.Intent;

import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.login.overseas.FacebookLogin;
import cn.renvalio.login.overseas.GoogleLogin;

import java.util.ArrayList;
import java.util.List;

public interface ThirdLogin {

    /**
     * Interface fields are implicitly public static final, so this one mutable list is shared by
     * every user of the interface.
     */
    List<ThirdLogin> interfaces = new ArrayList<>();

    // Registers the built-in logins when the interface is initialized
    boolean registered = registerDefaults();

    private static boolean registerDefaults() {
        interfaces.add(new FacebookLogin());
        interfaces.add(new GoogleLogin());
        return true;
    }

    void appThirdLogin(Activity activity, ThirdLoginListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    String name();

    default void logout() {
        DLog.i("ThirdLogin", name() + " default logout");
    }

}

/*
 * Receives a deep link, decodes its URI as UTF-8 and routes it. If the main screen is running, the
 * URL goes to Jumper with apprun_type=1 appended; otherwise Jumper checks whether the link belongs
 * to this app, the app exits if not, and goAppLauncher is called, which is empty here for
 * subclasses to fill. The activity finishes itself except for the toMiniapp or openMiniApp hosts
 * while running, or the exit path.
 */
package cn.renvalio.commonlib.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.Jumper;
import cn.renvalio.commonlib.utils.Utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Html5OutBaseActivity extends FragmentActivity {

    private static final String TAG = "Html5OutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri intentData = getIntent().getData();
        boolean bFinish = true;
        if (intentData != null) {
            String decodeUrl = "";
            try {
                // If decoding fails, decodeUrl stays as initialized and is still passed on.
                decodeUrl = URLDecoder.decode(intentData.toString(), StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                DLog.d(TAG, e.getMessage());
            }
            DLog.i(TAG, "" + decodeUrl);
            String action = intentData.getHost();

            if (MainActivity.APP_IS_RUNNING) {
                // Only the two mini-app hosts keep this activity open after the jump.
                if (!"toMiniapp".equals(action) && !"openMiniApp".equals(action)) {
                    bFinish = true;
                } else {
                    bFinish = false;
                }
                Jumper.jumper(this, decodeUrl + "&apprun_type=1");
            } else {
                if (!Jumper.checkIntoCurrentApp(decodeUrl)) {
                    Utils.exit(this);
                    return;
                }
                // The activity still finishes after this call, since bFinish stays true on this
                // path.
                goAppLauncher(decodeUrl);
            }
        }

        if (bFinish) {
            finish();
        }
    }

    /**
     * 配置AppLauncher
     */
    protected void goAppLauncher(String decodeUrl) {

    }

}

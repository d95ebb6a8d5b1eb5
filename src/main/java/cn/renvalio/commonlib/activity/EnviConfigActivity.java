/*
 * Fills the form from Envi's current debug values, and on save writes every field back to Envi,
 * then finishes. The two id arrays map a radio button to the index Envi stores, so their order
 * must match the stored indices; indexOf does the reverse lookup. Nothing is written unless save
 * is pressed.
 */
package cn.renvalio.commonlib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.service.webServer.WebServerManager;
import cn.renvalio.commonlib.utils.Envi;

/**
 * The debug environment screen: server environment, the H5 debug address and which pages use it,
 * gray switches from QA and the H5 update check type. Saved values apply after a restart.
 */
public class EnviConfigActivity extends BaseActivity {

    /** Which pages load from the debug address; the stored value is the ordinal (0, none, by default). */
    public enum TabBarModeDebug {
        /**
         * Keep in step with TAB_BAR_MODES, where each mode's position equals its ordinal.
         */
        NONE, PARENT, IM, ALL
    }

    /**
     * Position i is the value given to setTempEnvi; for example, checking envi_sim saves 2.
     */
    private static final int[] HOSTS = {R.id.envi_online, R.id.envi_qa, R.id.envi_sim, R.id.envi_dev};
    private static final int[] TAB_BAR_MODES = {R.id.envi_tabbar_none, R.id.envi_tabbar_parent, R.id.envi_tabbar_im, R.id.envi_tabbar_all};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When BaseActivity detected an unexpected restart, no layout is inflated and no listeners
        // are set.
        if (mApplicationStoppedUnexpectedly) {
            return;
        }
        setContentView(R.layout.activity_envi_config);
        WebServerManager server = WebServerManager.getInstance();
        ((TextView) findViewById(R.id.envi_web_server)).setText(
                getString(R.string.envi_web_server, server.getServerIp() + ":" + server.getServerPort()));
        RadioGroup hosts = findViewById(R.id.envi_host_group);
        int envi = Envi.getTempEnvi();
        // An out-of-range stored value leaves no button checked.
        if (envi >= 0 && envi < HOSTS.length) {
            hosts.check(HOSTS[envi]);
        }
        EditText uiUrl = findViewById(R.id.envi_ui_url);
        uiUrl.setText(Envi.getTempPeppaUiUrl());
        CheckBox uiUrlEnabled = findViewById(R.id.envi_ui_url_enabled);
        uiUrlEnabled.setChecked(Envi.getTempPeppaUiUrlEnabled());
        RadioGroup tabBar = findViewById(R.id.envi_tabbar_group);
        int mode = Envi.getTabBarDebugType();
        if (mode >= 0 && mode < TAB_BAR_MODES.length) {
            tabBar.check(TAB_BAR_MODES[mode]);
        }
        CheckBox grayUseQa = findViewById(R.id.envi_gray_use_qa);
        grayUseQa.setChecked(Envi.grayUseQa());
        EditText h5UpdateType = findViewById(R.id.envi_h5_update_type);
        h5UpdateType.setText(String.valueOf(Envi.getH5UpdateType()));

        findViewById(R.id.envi_save).setOnClickListener(v -> {
            // indexOf gives -1 when no button is checked, and the saved environment then stays as
            // it was.
            int host = indexOf(HOSTS, hosts.getCheckedRadioButtonId());
            if (host >= 0) {
                Envi.setTempEnvi(host);
            }
            Envi.setTempPeppaUiUrl(uiUrl.getText().toString().trim());
            Envi.setTempPeppaUiUrlEnabled(uiUrlEnabled.isChecked());
            // No checked mode gives -1, which is clamped to 0 (NONE).
            Envi.setTabBarDebugType(Math.max(0, indexOf(TAB_BAR_MODES, tabBar.getCheckedRadioButtonId())));
            Envi.setGrayUseQa(grayUseQa.isChecked());
            String type = h5UpdateType.getText().toString().trim();
            // isDigitsOnly is true for an empty string, hence the isEmpty check. "2" is saved,
            // while "" or "-1" keeps the previous type.
            if (TextUtils.isDigitsOnly(type) && !type.isEmpty()) {
                Envi.setH5UpdateType(Integer.parseInt(type));
            }
            Toast.makeText(this, R.string.envi_saved, Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    /**
     * Linear search; it returns -1 when id is absent, which includes the -1 a RadioGroup reports
     * with nothing checked.
     */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
}

package cn.renvalio.commonlib.utils.cooperation;

import org.json.JSONException;
import org.json.JSONObject;

import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.SessionUtil;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.callback.StringCallback;
import cn.renvalio.lib.network.http.model.Response;

/**
 * Cooperation with a partner device: a deep link to the root page with talDeviceSn and talId
 * reports the device of the signed-in user to the API host.
 */
public class CooperarionUtil {
    static final String PATH = "/device/cooperation/bind";
    private static final String TAG = "CooperarionUtil";

    private CooperarionUtil() {
    }

    public static void upload(String deviceSn, String talId) {
        String body;
        try {
            body = new JSONObject().put("deviceSn", deviceSn).put("talId", talId).toString();
        } catch (JSONException e) {
            return;
        }
        String token = SessionUtil.getToken();
        HttpClient.post(Envi.getApiHost() + PATH)
                .headers("user-token", token == null ? "" : token)
                .upJson(body)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        DLog.i(TAG, "device " + deviceSn + " reported: " + response.body());
                    }
                });
    }
}

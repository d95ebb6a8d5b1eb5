/*
 * Singleton that fetches the country list from the passport API and keeps it in memory, along with
 * the default dialing code. getCountryList answers from the cache when it is filled. Otherwise it
 * sends a GET request, stores a non-empty result, takes the default code from the first entry
 * flagged as default, notifies the listener, and logs a success or failure event.
 */
package cn.renvalio.commonlib.citypicker;

import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.EventUtil;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.lib.network.http.callback.JsonCallback;
import cn.renvalio.lib.network.http.model.HHResponse;
import cn.renvalio.lib.network.http.model.Response;

import java.util.List;

public class CityManager {
    private static final CityManager ourInstance = new CityManager();
    private List<CityBean> mTempCityList;
    /**
     * Starts at 86 and changes only through setDefautCountryCode, which a successful fetch also
     * calls.
     */
    private int mDefautCountryCode = 86;

    public static CityManager getInstance() {
        return ourInstance;
    }

    private CityManager() {
    }

    public int getDefaultCountryCode() {
        return mDefautCountryCode;
    }

    public void setDefautCountryCode(int defautCountryCode) {
        this.mDefautCountryCode = defautCountryCode;
    }


    public void getCountryList(CountryListener listener) {

        // With a null listener the cache is skipped and a new request is sent, though its result
        // still refills the cache.
        if (mTempCityList != null && listener != null) {
            listener.complete(mTempCityList);
            return;
        }

        // Calls made before the first response arrives each send their own request.
        String url = Envi.getPassportApi() + "/login/c_code";
        HttpClient.get(url).execute(new JsonCallback<HHResponse<List<CityBean>>>() {
            @Override
            public void onSuccess(Response<HHResponse<List<CityBean>>> response) {
                List<CityBean> list = response.body().data;
                boolean bSuccess = false;
                // Null or empty data counts as failure: nothing is cached and the listener is not
                // called, so the caller gets no callback.
                if (list != null && !list.isEmpty()) {
                    bSuccess = true;
                    mTempCityList = list;
                    // Only the first entry with defaulted == 1 sets the code. If none is flagged,
                    // the previous default is kept and logged.
                    for (int i = 0, len = mTempCityList.size(); i < len; i++) {
                        if (mTempCityList.get(i).getDefaulted() == 1) {
                            setDefautCountryCode(mTempCityList.get(i).getCountryCode());
                            break;
                        }
                    }
                    if (listener != null) {
                        listener.complete(list);
                    }
                }
                EventUtil.addItsInfoOneKeyWithMessage("server_common_util",
                        "sever_countryCode_get",
                        bSuccess ? "1" : "0",
                        "countryCode",
                        getDefaultCountryCode() + "",
                        bSuccess ? "Succeeded in obtaining the country code." : "Failed to obtain the country code");
            }

            @Override
            public void onError(Response<HHResponse<List<CityBean>>> response) {
                super.onError(response);
                // The listener is not called on error. The logged message comes from the response
                // when a raw response exists, and otherwise from the exception.
                EventUtil.addItsInfo("server_common_util",
                        "sever_countryCode_get",
                        "0",
                        response.getRawResponse() != null ? response.message() : response.getException().getMessage());
            }
        });
    }

    public interface CountryListener {
        void complete(List<CityBean> list);
    }


}

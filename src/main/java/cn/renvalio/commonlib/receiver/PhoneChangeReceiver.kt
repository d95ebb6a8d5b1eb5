/*
 * Listens for connectivity and battery broadcasts and passes them to optional callbacks and to
 * shared companion fields. registerH5 and registerGame each create a receiver, register it as not
 * exported for the same two actions, and return it. Callers then attach NetWorkChange and
 * NetWorkOpenOrClosed through the setters. Every broadcast, battery ones included, re-checks
 * mobile and Wi-Fi and notifies both callbacks. Battery broadcasts also update batteryLevel and
 * isCharge.
 */
package cn.renvalio.commonlib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.NetworkUtil

class PhoneChangeReceiver : BroadcastReceiver() {

    private var mNetWorkChange: NetWorkChange? = null
    private var mNetWorkOpenOrClosed: NetWorkOpenOrClosed? = null

    override fun onReceive(context: Context?, intent: Intent?) {

        //系统提供的服务，用于管理网络状态
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        //参数为 0 或者 ConnectivityManager.TYPE_Mobile,

        //参数为1 或者 ConnectivityManager.TYPE_WIFI

        //返回各种类型的NetworkInfo，主要为GPRS/EDGE/UMTS/HSDPA 等2G\3G 网络类型

        val gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

        //返回 WIFI网络的类型

        val wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        // Either transport being connected counts as connected, so isWifiOpenOrClosed gets true
        // even when only mobile is up.
        if (gprs?.isConnected == true || wifi?.isConnected == true) {
            mNetWorkChange?.apply {
                // The state string comes from NetworkUtil using App.appContext, not the context
                // passed to onReceive.
                val state = NetworkUtil.getNetworkState(App.appContext)
                onChange(state)
            }
            mNetWorkOpenOrClosed?.isWifiOpenOrClosed(true)
        } else {

            // Listeners get NetworkUtil.NONE when neither transport is connected.
            mNetWorkChange?.onChange(NetworkUtil.NONE)

            mNetWorkOpenOrClosed?.isWifiOpenOrClosed(false)
        }

        // Missing extras default to -1, so batteryLevel can become -1. Both CHARGING and FULL
        // count as charging.
        if(intent?.action == Intent.ACTION_BATTERY_CHANGED){
            //获得当前电量
            batteryLevel = intent.getIntExtra("level", -1)
            //获得手机的充电状态
            val status = intent.getIntExtra("status", -1)
            //判断当前电池是否在充电
            isCharge = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            DLog.i("info", "Battery status：" + isCharge + ",:" + batteryLevel)

        }


    }

    companion object {
        /**
         * These are shared by all receiver instances and change only on battery broadcasts; they
         * stay 0 and false until the first one arrives.
         */
        var batteryLevel: Int = 0
        var isCharge: Boolean = false

        /**
         * Returns the receiver so the caller can attach listeners and later unregister it.
         */
        fun registerH5(context: Context): PhoneChangeReceiver {
            val phoneChangeReceiver = PhoneChangeReceiver()
            val intentFilter : IntentFilter =  IntentFilter()
            intentFilter.addAction( "android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            ContextCompat.registerReceiver(context, phoneChangeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            return phoneChangeReceiver
        }


        /**
         * Builds exactly the same registration as registerH5.
         */
        fun registerGame(context: Context): PhoneChangeReceiver {
            val phoneChangeReceiver = PhoneChangeReceiver()
            val intentFilter : IntentFilter =  IntentFilter()
            intentFilter.addAction( "android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            ContextCompat.registerReceiver(context, phoneChangeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            return phoneChangeReceiver
        }
    }



    interface NetWorkChange {
        fun onChange(networkName: String)
    }

    interface NetWorkOpenOrClosed {
        fun isWifiOpenOrClosed(isOpen: Boolean)
    }


    /**
     * Passing null stops network-change callbacks for this receiver.
     */
    fun setOnNetWorkChange(netWorkChange: NetWorkChange?) {
        mNetWorkChange = netWorkChange
    }

    fun setNetWorkOpenOrClosed(netWorkOpenOrClosed: NetWorkOpenOrClosed?) {
        mNetWorkOpenOrClosed = netWorkOpenOrClosed
    }

}

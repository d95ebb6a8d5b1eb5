/*
 * Groups string constants on a companion object; each const val is inlined into callers.
 */
package cn.renvalio.base.util

class Pref {
    companion object {
        const val DEVICE_ID = "device_id";
        const val KEY_PRIVACY_POLICY = "privacy_policy";

        const val FILE_WDD = "wdd_generic";
    }
}

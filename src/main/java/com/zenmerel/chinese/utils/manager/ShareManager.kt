/*
 * Sends plain text to one social app chosen by a type key: getAppPackage maps the key to a package
 * name, and shareWithTextBySystem sends that app an ACTION_SEND intent, returning whether it
 * launched.
 */
package com.zenmerel.chinese.utils.manager

import android.app.Activity
import android.content.Intent

object ShareManager {

    const val TYPE_FACEBOOK = "facebook"
    const val TYPE_WHATAPP = "whatapp"

    const val PACKAGE_WHAT_APP = "com.whatsapp"
    const val PACKAGE_FACEBOOK = "com.facebook.katana"

    @JvmStatic
    fun shareWithTextBySystem(activity: Activity, text: String, type: String): Boolean {
        // Exceptions from startActivity, such as ActivityNotFoundException when the app is not
        // installed, are swallowed and reported as false.
        try {
            var packageName = getAppPackage(type)
            if (packageName.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.`package` = packageName
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, text)
                activity.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun getAppPackage(type: String): String {
        // Unknown types give an empty string, so the share returns false without starting
        // anything.
        return if (type == TYPE_FACEBOOK) {
            PACKAGE_FACEBOOK
        } else if (type == TYPE_WHATAPP) {
            PACKAGE_WHAT_APP
        } else {
            ""
        }
    }

}

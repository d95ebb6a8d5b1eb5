/*
 * Keeps a preview flag in ExpirableCache under one fixed key. Reading it gives true when the key
 * is absent, and removal only acts when the key is present.
 */
package cn.renvalio.lib.album

import cn.renvalio.commonlib.utils.ExpirableCache

object Util {

    const val KEY_ALLOW_PREVIEW = "app.chooseFile.allowPreview"

   @JvmStatic
    fun getAllowPreview(): Boolean {
        if (ExpirableCache.containsKey(KEY_ALLOW_PREVIEW)) {
            // The stored value is cast to Boolean, as setAllowPreview writes it.
            return ExpirableCache.get(KEY_ALLOW_PREVIEW) as Boolean
        }
        return true
    }
    @JvmStatic
    fun setAllowPreview(allowPreview: Boolean) {
        ExpirableCache.put(KEY_ALLOW_PREVIEW, allowPreview)
    }
    @JvmStatic
    fun removeAllowPreview() {
        if(ExpirableCache.containsKey(KEY_ALLOW_PREVIEW)) {
            ExpirableCache.remove( KEY_ALLOW_PREVIEW )
        }
    }



}

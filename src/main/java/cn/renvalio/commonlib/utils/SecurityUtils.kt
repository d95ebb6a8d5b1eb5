package cn.renvalio.commonlib.utils

import android.util.Base64
import cn.renvalio.AutoConfig
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts sign-in fields (phone, code, password) for the server: RSA (PKCS#1) with the app's
 * public key AutoConfig.BASE_64_ENCODED_PUBLIC_KEY, base64 without line breaks. Without a usable
 * key the text is sent as it is.
 */
object SecurityUtils {
    fun encrypt(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return try {
            val keyBytes = Base64.decode(AutoConfig.BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            DLog.e("SecurityUtils", "encrypt: no usable public key, ${e.message}")
            text
        }
    }
}

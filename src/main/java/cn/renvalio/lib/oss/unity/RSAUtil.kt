package cn.renvalio.lib.oss.unity

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.SortedMap
import java.util.TreeMap
import javax.crypto.Cipher

/** Signs request parameters with the token server's RSA public key. */
object RSAUtil {
    @JvmStatic
    fun sort(params: HashMap<String, Any>): SortedMap<String, Any> = TreeMap(params)

    /** "k1=v1&k2=v2" in the map's order. */
    @JvmStatic
    fun groupStringParam(params: Map<String, Any>): String = params.entries.joinToString("&") { "${it.key}=${it.value}" }

    /** Raw RSA (no padding), so the result is the same each time and the server recomputes it from the key. */
    @JvmStatic
    fun encryptByPublicKey(data: String, base64PublicKey: String): String {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.NO_WRAP)))
        val cipher = Cipher.getInstance("RSA/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }
}

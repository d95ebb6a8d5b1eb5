/*
 * Immutable holder for a temporary session token and its secret pair.
 */
package cn.renvalio.lib.oss.unity

data class Credentials(val sessionToken: String,
                       val tmpSecretId: String,
                       val tmpSecretKey: String)

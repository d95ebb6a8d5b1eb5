/*
 * Holds one bucket's settings; the upload service reads these fields: cloud picks the upload
 * helper, cdnUrl becomes the URL prefix, fileBasePath prefixes object keys.
 */
package cn.renvalio.lib.oss.unity

data class BucketInfo(val appName: String,
                      val bs: List<BsItem>,
                      val bucketName: String,
                      val cdnUrl: String,
                      val cloud: String,
                      val company: String,
                      val durationSeconds: Int,
                      val env: String,
                      val fileBasePath: String,
                      val region: String,
                      val speedRegion: Boolean)

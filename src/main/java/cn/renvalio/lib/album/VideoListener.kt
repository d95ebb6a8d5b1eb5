/*
 * Callback that receives the list of videos VideoDao.refresh read.
 */
package cn.renvalio.lib.album

import cn.renvalio.entity.LocalMedia

interface VideoListener {
    fun success(videoList: List<LocalMedia>)
}

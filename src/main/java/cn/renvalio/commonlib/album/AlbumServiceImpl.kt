/*
 * Implements the router's AlbumService by passing the photo-picker and video requests, with their
 * arguments unchanged, to AlbumUtils.
 */
package cn.renvalio.commonlib.album

import androidx.fragment.app.FragmentActivity
import cn.renvalio.lib.album.AlbumUtils
import cn.renvalio.router.services.AlbumService

class AlbumServiceImpl: AlbumService {

    override fun goAlbum(activity: FragmentActivity?, count: Int, mediaType: String?, requestCode: Int, isShowChooseOriginImg: Boolean) {
        AlbumUtils.goAlbum(activity, count, mediaType, requestCode, isShowChooseOriginImg)
    }

    override fun goVideo(mActivity: FragmentActivity?, requestCodeImVideo: Int) {
        AlbumUtils.goVideo(mActivity, requestCodeImVideo)
    }
}

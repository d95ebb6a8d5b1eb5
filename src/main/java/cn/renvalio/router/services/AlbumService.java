package cn.renvalio.router.services;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Album provider at "/album/service": opens the image or the video picker for a result.
 */
public interface AlbumService extends IProvider {
    void goAlbum(FragmentActivity activity, int count, String mediaType, int requestCode, boolean isShowChooseOriginImg);

    void goVideo(FragmentActivity activity, int requestCode);
}

package cn.renvalio.commonlib.arouter;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The ARouter routes of the app's providers (path, class name); a class not in the build is
 * skipped by navigation, which then answers null as for an unknown path.
 */
public class Routes {
    private Routes() {
    }

    public static void register() {
        ARouter.addRoute("/album/service", "cn.renvalio.commonlib.album.AlbumServiceImpl");
        ARouter.addRoute("/firebase/auth_service", "cn.renvalio.login.firebase.FirebaseAuthServer");
        ARouter.addRoute("/log/service", "cn.renvalio.commonlib.arouter.LogServiceImpl");
        ARouter.addRoute("/upload/service", "cn.renvalio.commonlib.arouter.UploadServiceImpl");
        ARouter.addRoute("/app/reactnative/RNLoadingActivity", "reactnativestub.RNLoadingActivity");
        ARouter.addRoute("/app/reactnative/RNGameActivity", "reactnativestub.RNGameActivity");
        ARouter.addRoute("/speech/evaluation/service", "cn.renvalio.speech.SpeechEvaluationServiceImpl");
    }
}

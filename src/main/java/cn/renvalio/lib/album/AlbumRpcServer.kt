/*
 * Connects a web page's JSON-RPC calls to Android media features: picking images or videos, taking
 * a photo, compositing or cancelling a video into the album, and capturing screenshots. Pickers
 * are started with startActivityForResult, so the calling request is kept in mChooseReq and
 * answered later from onActivityResult, once StreamUtil callbacks have copied or compressed the
 * chosen files. Every image result passes through sendImagesToPage, which turns paths into base64
 * data URLs or "app/upload_image" paths and sends them through mRpcRouter. Because mChooseReq is a
 * single field, a later choose, photo or snapshot call replaces it, and any result still pending
 * is then answered against the newer request.
 */
package cn.renvalio.lib.album

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.text.TextUtils
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.gray.GrayUtils
import cn.renvalio.commonlib.html5.jsonrpc.BaseJsonRpcServer
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcRequest
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponse
import cn.renvalio.commonlib.html5.jsonrpc.JsonRpcResponseError
import cn.renvalio.commonlib.html5.jsonrpc.RpcMethod
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.FileUtil
import cn.renvalio.commonlib.utils.ImageUtil
import cn.renvalio.commonlib.utils.PermissionUtils
import cn.renvalio.commonlib.utils.StreamUtil
import cn.renvalio.commonlib.utils.UiUtil
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.entity.LocalMedia
import cn.renvalio.kmm.utils.log
import java.io.File
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

class AlbumRpcServer : BaseJsonRpcServer() {
    /**
     * These request codes let onActivityResult tell which launched screen has returned, so each
     * value must stay distinct from the others.
     */
    companion object {
        /**
         * 相机相关变量定义
         */
        private const val REQUEST_TAKE_PHOTO = 1001 //拍照选择图片

        /**
         * 相册相关变量定义
         */
        private const val REQUEST_CHOOSE_PHOTOS = 1002 //相册选择图片
        private const val REQUEST_CHOOSE_VIDEO = 1003 //相册选择视频
        /**
         * Request code for the platform ACTION_PICK gallery, which is used only when the
         * useSystemAlbum gray switch is on.
         */
        private const val REQUEST_SYSTEM_SELECT_IMAGES = 10000
    }

    /**
     * The request that the next picker, camera or snapshot result answers; sendImagesToPage sends
     * nothing while it is null. Nothing in this class clears it, so it keeps the last request that
     * set it.
     */
    var mChooseReq: JsonRpcRequest? = null

    /**
     * 通过rpc调用手机相册, 去选择图片
     * @param req
     * @return
     */
    @RpcMethod("app.chooseFile")
    fun appChooseFile(req: JsonRpcRequest): Boolean {
        EventUtil.addEventIts("info", "album", "app.chooseFile", mutableMapOf("params" to req.params.toString()));
        // Stored before any picker starts, because this method returns at once and the selected
        // files are answered later from onActivityResult.
        mChooseReq = req
        val maxCount = req.params.optInt("maxCount", 9) // 允许选择图片的最大数量
        val originImage = req.params.optInt("originImage", 0) // 是否使用原图  1 需要压缩

        val allowPreview = req.params.optBoolean("allowPreview", true) // 是否允许预览
        // optString gives an empty string when the key is absent, so any value other than "video"
        // takes the image branch, and that value is passed on to goAlbum.
        val type = req.params.optString("mediaType") // image表示图片，video表示视频
        Util.setAllowPreview(allowPreview);

        // The video branch uses neither maxCount nor originImage.
        if ("video" == type) {
            AlbumUtils.goVideo(mActivity);
        } else {
            if (GrayUtils.canUse("useSystemAlbum", false)) {
                try {
                    val intent =
                            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    // onActivityResult reads only data.data for this code, so this path returns at
                    // most one image whatever maxCount is.
                    activity.startActivityForResult(intent, REQUEST_SYSTEM_SELECT_IMAGES) // 请求码
                } catch (e: Exception) {
                    // No picker could be started: the caller gets the error.
                    sendImagesToPage(null, "album")
                    sendErrorResponse(req, JsonRpcResponseError.INTERNAL_ERROR, e.message.toString())
                }
            } else {
                if (originImage == 1) {
                    // The extra true is passed only for originImage 1; onActivityResult then reads
                    // the album's original-image choice through
                    // AlbumActivity.isShowChooseOriginImg.
                    AlbumUtils.goAlbum(
                        mActivity,
                        maxCount,
                        type,
                        REQUEST_CHOOSE_PHOTOS,
                        true
                    )
                } else {
                    AlbumUtils.goAlbum(
                        mActivity,
                        maxCount,
                        type,
                        REQUEST_CHOOSE_PHOTOS
                    )
                }
            }


        }
        // No response is written here; the selection is answered later from onActivityResult.
        return true
    }

    /**
     * APP调用系统相机选择图片
     * @param req
     * @return
     */
    @RpcMethod("app.takePhoto")
    fun appTakePhoto(req: JsonRpcRequest): Boolean {
        // When the check fails, mChooseReq keeps its previous value and this method sends no
        // response.
        if (PermissionUtils.checkPermissions(mActivity, arrayOf(Manifest.permission.CAMERA))) {
            mChooseReq = req
            // The photo comes back under REQUEST_TAKE_PHOTO, and onActivityResult finds its file
            // path in ExpirableCache under "camera_output_path".
            UiUtil.takePhoto(mActivity, REQUEST_TAKE_PHOTO)
        }
        return true
    }

    /**
     * 接收并合成视频到相册
     */
    @RpcMethod("media.compoundVideoToAlbum")
    fun mediaCompoundVideoToAlbum(request: JsonRpcRequest): Boolean {
        // The composer hands back a finished response, which may be written after this method has
        // already returned.
        CompoundVideoManager.getInstance().compoundVideoToAlbum(mActivity, request) {
            writeResponse(it)
        }
        return true
    }

    /**
     * 取消合成视频
     */
    @RpcMethod("media.cancelCompoundVideoToAlbum")
    fun mediaCancelCompoundVideoToAlbum(request: JsonRpcRequest): Boolean {
        CompoundVideoManager.getInstance().cancelCompoundVideoToAlbum()
        // Cancelling is answered at once with an empty result.
        sendNullResponse(request)
        return true
    }

    override fun version(versions: JSONObject) {
        versions.put("mediaCompound", CompoundVideoManager.getVersion())
    }


    /**
     * Returns true for the camera and album codes and for a successful video pick. The
     * system-picker code always ends in false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        super.onActivityResult(requestCode, resultCode, data)

        // When the camera was cancelled, or its output path is no longer cached, no response is sent.
        if (requestCode == REQUEST_TAKE_PHOTO) {//1001
            if (resultCode == RESULT_OK) {
                val path = ExpirableCache.get("camera_output_path") as? String
                DLog.i("camera", "camera_output_path:$path")
                if (!TextUtils.isEmpty(path))
                    // A camera photo is only copied for upload; originImage and maxSize are not
                    // read on this path.
                    StreamUtil.saveStreamTofileForUpLoad(
                        arrayOf(path),
                        object : StreamUtil.ProcessCallback<Array<String?>?> {
                            override fun onProcessComplete(paths: Array<String?>?) {
                                sendImagesToPage(paths, "camera")
                            }
                        })
            } else {
                // With null paths sendImagesToPage returns before building a response, so this
                // sends nothing to the page.
                sendImagesToPage(null, "camera")
            }

            return true
        }

            if (requestCode == REQUEST_CHOOSE_PHOTOS) {
                if (resultCode == RESULT_OK) {
                    EventUtil.addEventIts("info", "album", "result data", mutableMapOf("resultData" to (data ?: "data 为空")))
                    data?.let {
                        // The album screen returns a cache key rather than the paths; the paths
                        // themselves are read from ExpirableCache.
                        var cacheKey = it.getStringExtra("albumphotos")
                        // A selection no longer cached is handled like a cancelled pick.
                        val original = ExpirableCache.get(cacheKey) as? List<*> ?: return true
                        if (original.isNotEmpty()) {
                            // Each cached element is cast to String, so any element that is not a
                            // String throws ClassCastException here.
                            val localSelectedImages = original.mapIndexed() { index: Int, it: Any? ->
                                (it as String)
                            }.toTypedArray()

                            // When no request is stored, the selection is neither processed nor
                            // answered.
                            mChooseReq?.params?.let {
                                // The user's "original" checkbox (shown for originImage 1) asks for quality 100.
                                val originImage = if (cn.renvalio.commonlib.album.AlbumActivity.isShowChooseOriginImg()) 2 else it.optInt("originImage", 0) // 是否使用原图  1 需要压缩
                                val maxSize = it.optInt("maxSize", 2048) //2048px 压缩后的最大长宽
                                if (originImage > 0 && maxSize > 0) { // 目前暂定长宽不能大于2048px
                                    StreamUtil.saveStreamTofileByQuality(
                                        localSelectedImages,
                                        if (2 == originImage) 100 else 80, // 2代表原图质量 否则为80
                                        maxSize,
                                        object :
                                            StreamUtil.ProcessCallback<Array<String?>?> {
                                            override fun onProcessComplete(paths: Array<String?>?) {
                                                // Entries that failed to process are dropped. If
                                                // none are left, sendImagesToPage sends nothing.
                                                val imagePaths: Array<String?>? =
                                                    paths?.filterNotNull()?.toTypedArray()
                                                sendImagesToPage(
                                                    imagePaths,
                                                    "album"
                                                )
                                                // The event logs the unfiltered array, so any failed
                                                // null entries still appear in it.
                                                EventUtil.addEventIts(
                                                    "info",
                                                    "album",
                                                    "need compress",
                                                    mutableMapOf("paths" to paths.toString())
                                                )
                                            }
                                        })
                                } else {
                                    StreamUtil.saveStreamTofileForUpLoad(
                                        localSelectedImages,
                                        object :
                                            StreamUtil.ProcessCallback<Array<String?>?> {
                                            override fun onProcessComplete(paths: Array<String?>?) {
                                                val imagePaths: Array<String?>? =
                                                    paths?.filterNotNull()?.toTypedArray()
                                                sendImagesToPage(
                                                    imagePaths,
                                                    "album"
                                                )
                                                EventUtil.addEventIts(
                                                    "info",
                                                    "album",
                                                    "no need compress",
                                                    mutableMapOf("paths" to paths.toString())
                                                )
                                            }


                                        })
                                }
                            }
                        }
                    }
                } else {
                    sendImagesToPage(null, "album")
                }
                return true
            }


        // A cancelled video pick skips this branch and ends in the final false; a selection no
        // longer cached sends nothing either.
        if (requestCode == REQUEST_CHOOSE_VIDEO && resultCode == RESULT_OK) {
            var cacheKey = data?.getStringExtra("albumvideo")
            val selectedMedia = ExpirableCache.get(cacheKey) as? ArrayList<*> ?: return true
            if (selectedMedia.isNotEmpty()) {
                val jsonArray = JSONArray()
                for (i in selectedMedia.indices) {
                    val media = selectedMedia[i] as LocalMedia

                    if (media.getAbsolutePath().toString().startsWith("file:")) {
                        media.absolutePath = media.absolutePath?.replace("file://", "peppa://video");
                        jsonArray.put(media.absolutePath);
                    } else jsonArray.put("peppa://video" + media.absolutePath);
                }

                //sendResultToHtml5
                val response =
                    JsonRpcResponse(mChooseReq)
                response.resultObj = jsonArray
                mRpcRouter.sendResponseToHtml5(response)

            }
            return true
        }

        if (requestCode == REQUEST_SYSTEM_SELECT_IMAGES) {
            if (resultCode == RESULT_OK) {
                // The list holds at most the one URI that ACTION_PICK returns; if data or its URI
                // is null, it stays empty.
                var selectedImages: ArrayList<String> = ArrayList()
                data?.data?.also {
                    // Resolves the content URI to a filesystem path; a null result means the image
                    // cannot be copied.
                    val filePath = FileUtil.getMediaRealPath(it)
                    if (filePath == null) {
                        sendImagesToPage(null, "album")
                        return false
                    }

                    selectedImages.add(filePath)
                }
                DLog.i("lln", "onActivityResult localImages: $selectedImages")

                // Unlike the album branch there is no checkbox override, so only params
                // originImage 2 selects quality 100.
                mChooseReq?.params?.let {
                    val originImage = it.optInt("originImage", 0) // 是否使用原图  1 需要压缩
                    val maxSize = it.optInt("maxSize", 2048) //2048px 压缩后的最大长宽
                    if (originImage > 0 && maxSize > 0) { // 目前暂定长宽不能大于2048px
                        StreamUtil.saveStreamTofileByQuality(
                            selectedImages.toTypedArray(),
                            if (2 == originImage) 100 else 80,
                            maxSize,
                            object :
                                StreamUtil.ProcessCallback<Array<String?>?> {
                                override fun onProcessComplete(paths: Array<String?>?) {
                                    val imagePaths: Array<String?>? = paths?.filterNotNull()?.toTypedArray()
                                    sendImagesToPage(imagePaths, "album")
                                }
                            })
                    } else {
                        StreamUtil.saveStreamTofileForUpLoad(selectedImages.toTypedArray(),
                            object :
                                StreamUtil.ProcessCallback<Array<String?>?> {
                                override fun onProcessComplete(paths: Array<String?>?) {
                                    val imagePaths: Array<String?>? = paths?.filterNotNull()?.toTypedArray()
                                    sendImagesToPage(imagePaths, "album")
                                }
                            })
                    }
                }
            } else {
                sendImagesToPage(null, "album")
            }
        }

        return false
    }

    @RpcMethod("app.snapshot")
    fun appSnapshot(request: JsonRpcRequest): Boolean {
        mChooseReq = request

        // Captures the whole window's decor view at the app's width and height.
        val bitmap =
                ImageUtil.takeScreenshot(mActivity.window.decorView, App.appWidth, App.appHeight)

        val file: File = FileUtil.createTempFile(".jpg")
        ImageUtil.saveBitmapToFile(bitmap, file.absolutePath, 100);
        // Because the stored method is "app.snapshot", sendImagesToPage answers with a single path
        // string rather than an array.
        sendImagesToPage(arrayOf(file.absolutePath), null);

        return true
    }


    //截屏
    @RpcMethod("device.snapshot")
    fun deviceSnapshot(request: JsonRpcRequest): Boolean {
        mChooseReq = request

        var bitmap =
                ImageUtil.takeScreenshot(mActivity.window.decorView, App.appWidth, App.appHeight)
        // The rect is optional; without it the full screenshot is saved.
        var rect = request.params.optJSONObject("rect")
        if (rect != null) {
            var x = rect.optInt("x")
            var y = rect.optInt("y")
            var w = rect.optInt("w")
            var h = rect.optInt("h")
            try {
                // Only IllegalArgumentException is caught: a rect that falls outside the bitmap,
                // or a missing w or h (optInt gives 0), keeps the full screenshot. For example,
                // {x:0, y:0, w:100} has no h, so the crop fails and the full image is sent.
                bitmap = Bitmap.createBitmap(bitmap!!, x, y, w, h)
            } catch (e: IllegalArgumentException) {
                log(e)
            }
        }

        var file: File = FileUtil.createTempFile(".jpg")
        ImageUtil.saveBitmapToFile(bitmap, file.absolutePath, 100);
        // For "device.snapshot" the result is an array holding one path.
        sendImagesToPage(arrayOf(file.absolutePath), null);
        return true
    }

    private fun sendImagesToPage(
        paths: Array<String?>?,
        formType: String?
    ) { //formType:camera/album
        val jsonArray = JSONArray()
        try {
            // Nothing is sent and no event is logged for null or empty paths, or when no request
            // is stored.
            if (paths == null || paths.size <= 0 || mChooseReq == null) return
            // A missing key gives an empty string, not null, which also selects the path branch.
            // The "path" default applies only when there is no request or no params.
            val acceptEncoding: String = mChooseReq?.params?.optString("acceptEncoding") ?: "path"

            val map: HashMap<String, Any> = HashMap()
            map["file_type"] = "0"
            if ("base64" == acceptEncoding) {
                for (i in paths.indices) {
                    val imgType = Utils.getMimeTypeFromUrl(paths[i])

                    if (paths[i]!!.startsWith("file:")) {
                        paths[i] = "data:$imgType;base64," + ImageUtil.imgToBase64(paths[i]!!.replace("file://", ""), null, null)

                        jsonArray.put(paths[i])
                    } else
                        jsonArray.put("data:$imgType;base64," + ImageUtil.imgToBase64(
                            paths[i],
                            null,
                            null
                        ))
                }
            } else {
                val jsonArrayPath = JSONArray()
                for (i in paths.indices) {
                    if (paths[i]!!.startsWith("file:")) {
                        paths[i] = paths[i]!!.replace("file://", "app/upload_image")
                        jsonArray.put(paths[i])
                    } else
                        jsonArray.put("app/upload_image" + paths[i])
                    if (!TextUtils.isEmpty(paths[i]))
                        // The URL-encoded paths go only into the logged event map, not into the
                        // response.
                        jsonArrayPath.put(URLEncoder.encode(paths[i]))
                }
                if (jsonArrayPath.length() > 0) {
                    map["path"] = jsonArrayPath
                }
            }
            val chooseReq = mChooseReq
            val method = chooseReq!!.method
            val response = JsonRpcResponse(chooseReq)


            // "app.snapshot" callers receive the first entry as a single value; every other method
            // receives the whole array.
            if ("app.snapshot" == method) {
                if (paths.isNotEmpty() && jsonArray.length() > 0) response.resultObj =
                    jsonArray.get(0)
            } else response.resultObj = jsonArray


            // The response is sent only after every entry has been converted. Any exception before
            // this point, such as a null entry hitting !!, is logged and nothing is sent.
            mRpcRouter.sendResponseToHtml5(response)

            // In base64 mode the logged map holds only file_type, because paths are added only in
            // the path branch.
            EventUtil.addEventIts("info", "select_media_path", null, map)

        } catch (e: Exception) {
            log(e)
        }
    }
}

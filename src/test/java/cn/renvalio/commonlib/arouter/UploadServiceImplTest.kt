/*
 * Robolectric tests of uploading through the default cloud storage service and the /upload/service
 * provider, both against a local server. setUp starts the server, sets two configuration system
 * properties to it, records privacy consent and only then initialises the SDKs; tearDown clears
 * the properties and stops the server. Uploads finish off the test thread, so idleUntil polls a
 * condition while running the main looper. served() fetches an uploaded url so the test can
 * compare the stored bytes.
 */
package cn.renvalio.commonlib.arouter

import android.os.Looper
import cn.renvalio.commonlib.utils.PrivacyPolicyUtil
import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.oss.OSSClient
import cn.renvalio.lib.oss.UploadCallback
import cn.renvalio.router.services.MediaUpLoadListener
import cn.renvalio.router.services.UploadService
import com.alibaba.android.arouter.launcher.ARouter
import com.zenmerel.chinese.ZenmeRelChineseApp
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipInputStream

/** The app's default cloud service (after consent) and the "/upload/service" provider against the local server. */
@RunWith(RobolectricTestRunner::class)
class UploadServiceImplTest {
    private lateinit var server: LocalServer
    /**
     * A getter, so each use reads the current test application cast to the app class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ZenmeRelChineseApp

    @Before
    fun setUp() {
        server = LocalServer.start(0)
        System.setProperty("config.key.holder", "*.example")
        System.setProperty("config.value.holder", server.baseUrl())
        // Consent is recorded before initSDK, and the first test expects a default service to
        // exist afterwards.
        PrivacyPolicyUtil.agree()
        app.initSDK()
    }

    @After
    fun tearDown() {
        System.clearProperty("config.key.holder")
        System.clearProperty("config.value.holder")
        server.stop()
    }

    /**
     * Tries up to 500 times at 20 ms each, about 10 seconds. On timeout it returns quietly,
     * leaving the failure to the assertion that follows.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns the whole response body; use closes the response.
     */
    private fun served(url: String): ByteArray = HttpClient.get(url).execute().use { it.body!!.bytes() }

    @Test
    fun defaultServiceAfterConsentUploadsAndServes() {
        val f = File(app.cacheDir, "consent.txt").apply { writeText("after consent") }
        var url: String? = null
        OSSClient.getDefaultCloudStorageService()!!.uploadFile(f, uploadCallback = object : UploadCallback {
            override fun onSuccess(filePath: String, key: String, fullUrl: String) { url = fullUrl }
            // A failure also sets url, so the wait ends and the fetch below fails instead of
            // waiting out the timeout.
            override fun onFailed(code: Int, message: String, filePath: String) { url = "failed $code $message" }
        })
        idleUntil { url != null }
        assertEquals("after consent", String(served(url!!)))
    }

    @Test
    fun uploadReportsTheHostUrlAndZipUploadDeletesTheSource() {
        val service = ARouter.getInstance().build("/upload/service").navigation() as UploadService
        val f = File(app.cacheDir, "a.log").apply { writeText("log a") }
        // A synchronized list, since listener callbacks may run off the test thread.
        val reported = java.util.Collections.synchronizedList(mutableListOf<Pair<String, String>>())
        val listener = object : MediaUpLoadListener {
            override fun upLoadError(code: Int, localPath: String) { reported += "error $code" to localPath }
            override fun upLoadComplete(hostUrl: String, localPath: String) { reported += hostUrl to localPath }
        }
        // Key logs/a.log comes back as .../mce-ai/online/logs/a.log together with the local path.
        // The source file is then gone.
        service.upload("AGLOG", "useOss", "logs/a.log", f.absolutePath, listener)
        idleUntil { reported.isNotEmpty() }
        assertEquals("https://oss-cdn.example/oss-mce-ai-sg/mce-ai/online/logs/a.log" to f.absolutePath, reported[0])
        assertEquals("log a", String(served(reported[0].first)))
        assertFalse(f.exists())

        // The caller's key infix places the file; a batch reports each of its files.
        val b = File(app.cacheDir, "b.log").apply { writeText("log b") }
        // This overload takes the path first; with "dumps" the url becomes .../mce-ai/dumps/b.log,
        // with no online segment.
        service.upload(b.absolutePath, "bucket", "dumps", "AGLOG", "useOss", listener)
        idleUntil { reported.size == 2 }
        assertEquals("https://oss-cdn.example/oss-mce-ai-sg/mce-ai/dumps/b.log" to b.absolutePath, reported[1])
        val batch = listOf("c.log", "d.log").map { File(app.cacheDir, it).apply { writeText(it) }.absolutePath }
        // Batch callbacks can arrive in any order, so only the set of local paths is compared.
        service.uploadFiles(ArrayList(batch), "AGLOG", "useOss", listener)
        idleUntil { reported.size == 4 }
        assertEquals(batch.toSet(), reported.drop(2).map { it.second }.toSet())

        val dir = File(app.cacheDir, "zlogs").apply { File(this, "sub").mkdirs() }
        File(dir, "1.log").writeText("one")
        File(dir, "sub/2.log").writeText("two")
        // Entries are named relative to the folder, sub/2.log included. The folder is deleted once
        // the upload is done, and that deletion is the wait condition.
        service.uploadFilesByZip(dir.absolutePath + "/", "logs.zip", "zips/logs.zip")
        idleUntil { !dir.exists() }
        val entries = ZipInputStream(served("https://oss-cdn.example/oss-mce-ai-sg/mce-ai/zips/logs.zip").inputStream()).use { z ->
            generateSequence { z.nextEntry }.associate { it.name to String(z.readBytes()) }
        }
        assertEquals(mapOf("1.log" to "one", "sub/2.log" to "two"), entries)
        assertFalse(dir.exists())
    }
}

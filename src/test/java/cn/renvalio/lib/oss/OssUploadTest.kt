/*
 * Uploads through the cloud storage services that OSSClient hands out, against a LocalServer
 * reached through the same *.example host switch as the HTTP tests; it answers token requests and
 * serves uploaded objects back. Results records successes, failures and progress from the
 * callbacks, and await idles the main looper until the expected number of outcomes has arrived.
 * unityService builds its config with suppliers that read the mutable userToken, so a test can
 * change the sign-in state between uploads. Uploaded bytes are compared with what the returned url
 * serves.
 */
package cn.renvalio.lib.oss

import android.app.Application
import android.os.Looper
import cn.renvalio.commonlib.http.SwitchHostLocalInterceptor
import cn.renvalio.lib.network.http.HttpClient
import cn.renvalio.lib.network.http.model.HttpHeaders
import cn.renvalio.lib.oss.aws.AWSCloudStorageServiceConfig
import cn.renvalio.lib.oss.qcloud.QCloudStorageServiceConfig
import cn.renvalio.lib.oss.unity.UnityCloudStorageService
import cn.renvalio.lib.oss.unity.UnityCloudStorageServiceConfig
import localserver.LocalServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import kotlin.random.Random

/** Cloud uploads through OSSClient's services to the local replacement server, which serves the bytes back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OssUploadTest {
    private lateinit var server: LocalServer
    private lateinit var app: Application
    /**
     * The config lambdas read this on every call, so assigning it mid-test changes the token and
     * headers that later requests send; "" is the signed-out state.
     */
    private var userToken = ""

    @Before
    fun setUp() {
        server = LocalServer.start(0)
        System.setProperty("config.key.holder", "*.example")
        System.setProperty("config.value.holder", server.baseUrl())
        HttpClient.getInstance().setOkHttpClient(OkHttpClient.Builder().addInterceptor(SwitchHostLocalInterceptor()).build())
        app = RuntimeEnvironment.getApplication()
        OSSClient.init(app)
    }

    @After
    fun tearDown() {
        System.clearProperty("config.key.holder")
        System.clearProperty("config.value.holder")
        server.stop()
    }

    class Results : UploadCallback, UploadProgressCallback {
        val ok = mutableListOf<List<String>>()
        val failed = mutableListOf<Pair<Int, String>>()
        val progress = mutableListOf<Pair<Long, Long>>()
        /**
         * Called with the file path after each progress entry is recorded;
         * cancelByPathStopsTheUpload uses it to cancel from inside a progress report.
         */
        var onProgress: (String) -> Unit = {}
        override fun onSuccess(filePath: String, key: String, fullUrl: String) { ok += listOf(filePath, key, fullUrl) }
        override fun onFailed(code: Int, message: String, filePath: String) { failed += code to message }
        override fun onProgress(filePath: String, currentSize: Long, totalSize: Long) {
            progress += currentSize to totalSize
            onProgress(filePath)
        }
    }

    /** The service the app makes its default in initSDK: appName, env, user token and headers, region "sg". */
    private fun unityService(appName: String = "mce-ai") = UnityCloudStorageService(
        UnityCloudStorageServiceConfig(app, appName, "online", { userToken }, { HttpHeaders("se-user-token", userToken) })
            .apply { region = "sg" })

    private fun file(size: Int = 3000, ext: String = "txt") =
        File.createTempFile("upload", ".$ext").apply { writeBytes(Random.nextBytes(size)) }

    /**
     * Waits at most 500 rounds of idling plus 20 ms, about 10 seconds; the failure message lists
     * the failures, so a failed or unfinished upload shows its code and message.
     */
    private fun await(results: Results, count: Int = 1): Results {
        for (i in 0 until 500) {
            if (results.ok.size + results.failed.size >= count) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(results.failed.toString(), count, results.ok.size + results.failed.size)
        return results
    }

    /**
     * Downloads through the same HttpClient, so the CDN host also reaches the local server.
     */
    private fun served(url: String): ByteArray = HttpClient.get(url).execute().use { it.body!!.bytes() }

    @Test
    fun defaultServiceFetchesASignedTokenUploadsAndTheFullUrlServesTheBytes() {
        OSSClient.setDefaultCloudStorageService(unityService())
        val f = file(200_000)
        val r = Results()
        OSSClient.getDefaultCloudStorageService()!!.uploadFile(f, null, "audio", r, r)
        // Destructures the single success into file path, object key and full url.
        val (path, key, url) = await(r).ok.single()
        assertEquals(f.absolutePath, path)
        // Key layout: appName, env and dir, then eight digits, then a 36-character uuid with the
        // file's extension, for example mce-ai/online/audio/<digits>/<uuid>.txt.
        assertTrue(key, key.matches(Regex("mce-ai/online/audio/\\d{8}/[0-9a-f-]{36}\\.txt")))
        // The url is the CDN base, then a bucket built from appName and region "sg", then the key.
        assertEquals("https://oss-cdn.example/oss-mce-ai-sg/$key", url)
        assertArrayEquals(f.readBytes(), served(url))
        // The last progress report covers the whole file: 200000 of 200000 bytes.
        assertEquals(200_000L to 200_000L, r.progress.last())
        val token = server.received("/resource/security/sign").single()
        // The sign request sends appName joined to env with a dash, and an empty se-user-token
        // while userToken is "".
        assertEquals("mce-ai-online", token.param("appName"))
        assertEquals("", token.header("se-user-token"))
    }

    @Test
    fun uploadFilesAndUploadBytesUploadEachAndKeepNoTempFile() {
        val service = unityService()
        val files = listOf(file(), file(5000))
        val r = Results()
        // uploadFiles takes paths; with two files the wait needs two outcomes, and each success is
        // matched back to its file by path.
        service.uploadFiles(null, files.map { it.absolutePath }, null, r)
        await(r, 2)
        for (f in files) assertArrayEquals(f.readBytes(), served(r.ok.single { it[0] == f.absolutePath }[2]))
        val bytes = Random.nextBytes(1000)
        val b = Results()
        service.uploadBytes(bytes, "notes/n1.bin", null, b)
        val (tmp, key, url) = await(b).ok.single()
        // uploadBytes puts only the appName before the given key, with no env or digits. The bytes
        // go through a temp file with the key's extension, and that file is gone once the upload
        // is done.
        assertEquals("mce-ai/notes/n1.bin", key)
        assertArrayEquals(bytes, served(url))
        assertTrue(tmp.endsWith(".bin") && !File(tmp).exists())
    }

    @Test
    fun tokenIsCachedPerSignInStateAndOtherAuthUsesTheTokenEndpoints() {
        val service = unityService()
        // Two signed-out uploads fetch the sign token once, so the token is cached; after
        // userToken changes, a new fetch carries the new header.
        repeat(2) { await(Results().also { service.uploadFile(file(), uploadCallback = it) }) }
        assertEquals(1, server.received("/resource/security/sign").size)
        userToken = "user-1"
        await(Results().also { service.uploadFile(file(), uploadCallback = it) })
        assertEquals(2, server.received("/resource/security/sign").size)
        assertEquals("user-1", server.received("/resource/security/sign")[1].header("se-user-token"))

        // With authUseSign false, a signed-in user gets the token from /resource/security/token
        // with userToken as a parameter, and a signed-out one from /resource/token.
        val byToken = unityService().apply { (config as UnityCloudStorageServiceConfig).authUseSign = false }
        await(Results().also { byToken.uploadFile(file(), uploadCallback = it) })
        assertEquals("user-1", server.received("/resource/security/token").single().param("userToken"))
        userToken = ""
        await(Results().also { byToken.uploadFile(file(), uploadCallback = it) })
        assertEquals(1, server.received("/resource/token").size)
    }

    @Test
    fun missingFileFailsWithMinus6AndATokenErrorWithMinus4() {
        val r = Results()
        // A missing file fails with -6 right inside the call, before any request, so no await is
        // needed.
        unityService().uploadFile(File(app.cacheDir, "none.txt"), uploadCallback = r)
        assertEquals(-6, r.failed.single().first)
        assertTrue(server.received().isEmpty())

        val unknown = Results()
        unityService("no-such-app").uploadFile(file(), uploadCallback = unknown)
        // An unknown appName makes the token fetch fail with -4 and "get token error", and no
        // object path is requested.
        assertEquals(-4 to "get token error", await(unknown).failed.single())
        assertTrue(server.received("/oss-*").isEmpty())

        // The user signs in after the token was fetched (off the main thread) and before the upload starts.
        val signingIn = UnityCloudStorageService(UnityCloudStorageServiceConfig(app, "mce-ai", "online",
            { if (Looper.myLooper() == Looper.getMainLooper()) "user-1" else "" }, { HttpHeaders() }).apply { region = "sg" })
        assertEquals(-4, await(Results().also { signingIn.uploadFile(file(), uploadCallback = it) }).failed.single().first)
    }

    @Test
    fun cancelByPathStopsTheUpload() {
        val service = unityService()
        val f = file(1_000_000)
        // Cancelling from a progress callback stops the upload before success; the loop runs a
        // fixed 2 seconds because no outcome is awaited.
        val r = Results().apply { onProgress = { service.cancelByPath(it) } }
        service.uploadFile(f, uploadProgressCallback = r, uploadCallback = r)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(r.progress.isNotEmpty())
        assertTrue(r.ok.isEmpty())
    }

    @Test
    fun awsQCloudAndUnityCosServicesUploadThroughTheirKeys() {
        // The AWS config sends se-user-token "u" from its supplier; the QCloud config has no
        // header supplier.
        val aws = AWSCloudStorageServiceConfig(app, "online", "https://api-online.example/resource/aksk/aws", { HttpHeaders("se-user-token", "u") })
        val qcloud = QCloudStorageServiceConfig(app, "online", "https://api-online.example/resource/aksk/qcloud")
        // The AWS and QCloud helpers report percentages (of 100), the unity ones bytes.
        for ((service, bucket, total) in listOf(Triple(OSSClient.getCloudStorageServiceByConfig(aws)!!, "oss-app-aws", 100L),
            Triple(OSSClient.getCloudStorageServiceByConfig(qcloud)!!, "oss-app-1250000000", 100L),
            Triple(unityService("mce-ai-cos"), "oss-mce-ai-1250000000", 100_000L))) {
            val f = file(100_000, "png")
            val r = await(Results().also { service.uploadFile(f, null, "img", it, it) })
            val (_, key, url) = r.ok.single()
            assertEquals(total to total, r.progress.last())
            // AWS and QCloud keys start at env, while unity keys put the appName first, hence the
            // optional prefix.
            assertTrue(key, key.matches(Regex("(mce-ai/)?online/img/\\d{8}/[0-9a-f-]{36}\\.png")))
            assertEquals("https://oss-cdn.example/$bucket/$key", url)
            assertArrayEquals(f.readBytes(), served(url))
        }
        // Each aksk endpoint is asked once, and the AWS request carries the header from its
        // supplier.
        assertEquals("u", server.received("/resource/aksk/aws").single().header("se-user-token"))
        assertEquals(1, server.received("/resource/aksk/qcloud").size)
    }
}

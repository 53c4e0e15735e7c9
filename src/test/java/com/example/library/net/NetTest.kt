/*
 * Runs the two HTTP managers against a MockWebServer. The base address is read from the eobi.api
 * system property, which setUp points at the server, so requests given an absolute URL on another
 * host still reach the local server with only their path kept. VMRetrofitManager calls return with
 * the callback already filled in, so most of its checks run right after each call, while
 * RetrofitManager delivers later on the main thread and is awaited with waitFor. Each answer()
 * queues one canned response, and takeRequest returns the recorded requests in the order they were
 * sent.
 */
package com.example.library.net

import android.os.Looper
import com.example.library.net.progress.ProgressCallBack
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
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
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/** L1 VMRetrofitManager and L2 RetrofitManager against a local HTTP server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetTest {
    /**
     * JUnit creates a new instance for each test, so each test starts and shuts down its own
     * server.
     */
    private val server = MockWebServer()
    /** Made anew, as in a new process: earlier tests in this JVM may have added the app's interceptor. */
    private val manager = VMRetrofitManager::class.java.getDeclaredField("instance")
        .apply { isAccessible = true; set(null, null) }.let { VMRetrofitManager.getInstane() }
    /**
     * Success body: status 1 marks success, data is the list, and page.resultCount is read into
     * Result.page.
     */
    private val ok = """{"status":1,"msg":"ok","data":["a","b"],"page":{"resultCount":2}}"""

    private open class Callback : NetCallBack<Result<List<String>>>() {
        /**
         * Holds whichever of result or error the manager delivered, so a test can assert on either
         * one.
         */
        var result: Result<List<String>>? = null
        var error: ApiException? = null
        override fun onNetSuccess(result: Result<List<String>>) { this.result = result }
        override fun onNetFailed(e: ApiException) { error = e }
    }

    @Before fun setUp() {
        server.start()
        manager.setContext(RuntimeEnvironment.getApplication())
        // Set after start(), so server.url already carries the bound port. tearDown clears it so
        // later tests do not inherit an address that no longer answers.
        System.setProperty("eobi.api", server.url("/").toString())
    }

    @After fun tearDown() {
        System.clearProperty("eobi.api")
        server.shutdown()
    }

    private fun answer(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Polls for up to five seconds, idling the main looper on each pass so main-thread callbacks
     * can run. It then asserts, so a timeout fails the test instead of hanging it.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * Six answers are queued for the six calls. GET puts params in the query, a form post escapes
     * '+' as %2B, the header map is sent as request headers, and postObject, put and delete send
     * the map as a JSON body.
     */
    @Test fun l1_requestsEncodeAsTheServerExpects() {
        val url = "https://service.example/api/list"
        repeat(6) { answer(ok) }
        val cb = Callback()
        manager.get(url, mapOf("page" to 2), cb)
        assertEquals(listOf("a", "b"), cb.result!!.data)
        assertEquals(2, cb.result!!.page.resultCount)
        // The host service.example is dropped: only the path and query reach the local server.
        assertEquals("/api/list?page=2", server.takeRequest().path)

        manager.post(url, mapOf<String, Any>("name" to "a+b"), Callback())
        server.takeRequest().let { assertEquals("POST", it.method); assertEquals("name=a%2Bb", it.body.readUtf8()) }
        manager.post(url, mapOf<String, Any>("k" to 1), mapOf<String, Any>("token" to "t1"), Callback())
        assertEquals("t1", server.takeRequest().getHeader("token"))
        manager.postObject(url, mapOf("k" to 1), Callback())
        assertEquals("{\"k\":1}", server.takeRequest().body.readUtf8())
        manager.put(url, mapOf("k" to 2), Callback())
        server.takeRequest().let { assertEquals("PUT", it.method); assertEquals("{\"k\":2}", it.body.readUtf8()) }
        manager.delete(url, mapOf("k" to 3), Callback())
        server.takeRequest().let { assertEquals("DELETE", it.method); assertEquals("{\"k\":3}", it.body.readUtf8()) }
    }

    /**
     * Four answers are queued for the four uploads, and the download gets its own throttled
     * response. The multipart body must name the part pic with the file's own name, an extra map
     * becomes a further named form part, and the last upload progress report must be 100.
     */
    @Test fun l1_uploadsAndDownloadWithProgress() {
        val file = File.createTempFile("upload", ".txt").apply { writeText("hello") }
        repeat(4) { answer(ok) }
        val url = "https://service.example/api/upload"
        val cb = Callback()
        manager.upLoadFile(url, file, "pic", cb)
        assertTrue(cb.result != null)
        assertTrue(server.takeRequest().body.readUtf8().contains("name=\"pic\"; filename=\"${file.name}\""))
        manager.upLoadFile(url, file, "pic", mapOf<String, Any>("messageId" to 7), Callback())
        assertTrue(server.takeRequest().body.readUtf8().contains("name=\"messageId\""))
        val progress = mutableListOf<Float>()
        manager.upLoadFile(url, file, "pic", Callback(), object : ProgressCallBack {
            override fun downloadProgress(progress: Float, written: Long, total: Long) {}
            override fun uploadProgress(p: Float, isDone: Boolean) { progress.add(p) }
        })
        assertEquals(100f, progress.last())
        // Drains the third upload's request so that the next takeRequest reads the multi-file
        // upload.
        server.takeRequest()
        manager.upLoadFiles(url, "files", listOf(file, File.createTempFile("second", ".txt")), Callback())
        // Two files under one field name give two parts named files.
        assertEquals(2, Regex("name=\"files\"").findAll(server.takeRequest().body.readUtf8()).count())

        // throttleBody sends 1024 bytes per second, so the 3000-byte body takes about three
        // seconds to arrive and the reader sees partial progress first.
        server.enqueue(MockResponse().setBody("x".repeat(3000)).throttleBody(1024, 1, TimeUnit.SECONDS))
        val target = File.createTempFile("download", ".pdf")
        val percents = mutableListOf<Float>()
        manager.downLoadFile("https://service.example/report.pdf", object : DownLoadCallBack(object : ProgressCallBack {
            override fun downloadProgress(p: Float, written: Long, total: Long) { percents.add(p) }
            override fun uploadProgress(p: Float, isDone: Boolean) {}
        }, target.path) {
            override fun onNetFailed(e: Exception) {}
        })
        waitFor { percents.isNotEmpty() }
        // The latest percentage seen at the first report must be below 100, so the callback writes
        // and reports while bytes are still arriving.
        assertTrue("the first part is written before the rest arrives: $percents", percents.last() < 100f)
        waitFor { percents.lastOrNull() == 100f }
        assertEquals(3000L, target.length())
    }

    /**
     * Maps outcomes to ApiException codes. A status other than 1 keeps the server's status and
     * msg. Status 3 also starts LoginActivity with token_time_out set to timeout. A JSON array
     * where an object is expected gives -1, HTTP 500 gives -7, and a refused connection gives -2.
     */
    @Test fun l1_failuresMapToCodes() {
        val url = "https://service.example/api/x"
        answer("""{"status":2,"msg":"验证码错误"}""")
        var cb = Callback()
        manager.get(url, mapOf<String, Any>(), cb)
        assertEquals(2, cb.error!!.code)
        assertEquals("验证码错误", cb.error!!.msg)

        answer("""{"status":3,"msg":"expired"}""")
        cb = Callback()
        manager.get(url, mapOf<String, Any>(), cb)
        assertEquals(3, cb.error!!.code)
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.jaldevex.eobi.login.LoginActivity", login.component!!.className)
        assertEquals("timeout", login.getStringExtra("token_time_out"))

        answer("[1,2]")
        cb = Callback()
        manager.get(url, mapOf<String, Any>(), cb)
        assertEquals(-1, cb.error!!.code)

        answer("oops", 500)
        cb = Callback()
        manager.get(url, mapOf<String, Any>(), cb)
        assertEquals(-7, cb.error!!.code)

        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("eobi.api", "http://127.0.0.1:$closed/")
        cb = Callback()
        manager.get(url, mapOf<String, Any>(), cb)
        assertEquals(-2, cb.error!!.code)
    }

    /**
     * RetrofitManager must call back on the main thread, return from put before its callback runs,
     * and stream a download to the file as it arrives.
     */
    @Test fun l2_retrofitManagerDeliversOnTheMainThread() {
        val rm = RetrofitManager.getInstane()
        rm.setContext(RuntimeEnvironment.getApplication())
        answer(ok)
        var thread: Thread? = null
        rm.get(server.url("/api/list").toString(), mapOf("q" to "x"), object : NetCallBack<Result<List<String>>>() {
            override fun onNetSuccess(result: Result<List<String>>) { thread = Thread.currentThread() }
            override fun onNetFailed(e: ApiException) {}
        })
        waitFor { thread != null }
        assertEquals(Looper.getMainLooper().thread, thread)
        // The GET's path must be /api/list?q=x, so the map is sent as the query string.
        assertEquals("/api/list?q=x", server.takeRequest().path)

        answer(ok)
        thread = null
        rm.put(server.url("/api/list").toString(), mapOf("k" to 2), object : NetCallBack<Result<List<String>>>() {
            override fun onNetSuccess(result: Result<List<String>>) { thread = Thread.currentThread() }
            override fun onNetFailed(e: ApiException) {}
        })
        // Checked before any idling: thread is still null, so put returned before its callback
        // ran.
        assertEquals("put is sent off the main thread", null, thread)
        waitFor { thread != null }
        assertEquals(Looper.getMainLooper().thread, thread)

        server.enqueue(MockResponse().setBody("x".repeat(3000)).throttleBody(1024, 1, TimeUnit.SECONDS))
        var readMillis = -1L
        rm.downLoadFile(server.url("/report.pdf").toString(), object : DownLoadCallBack(object : ProgressCallBack {
            override fun downloadProgress(p: Float, written: Long, total: Long) {}
            override fun uploadProgress(p: Float, isDone: Boolean) {}
        }, File.createTempFile("download", ".pdf").path) {
            // Times only super.onNext, which reads the body and writes it to the target file.
            override fun onNext(body: ResponseBody) { val start = System.nanoTime(); super.onNext(body); readMillis = (System.nanoTime() - start) / 1_000_000 }
            override fun onNetFailed(e: Exception) {}
        })
        waitFor { readMillis >= 0 }
        // At 1024 bytes per second, a read that streams from the network waits about two seconds
        // for the remaining bytes, while a read from an already buffered body would return almost
        // at once. More than 500 ms therefore shows that onNext reads the body while it arrives.
        assertTrue("the file is read as it arrives, not from a buffered copy: $readMillis ms", readMillis > 500)
    }
}

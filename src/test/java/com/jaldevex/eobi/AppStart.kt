package com.jaldevex.eobi

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: boots the app in Robolectric from BiApplication and SplashActivity against
 * the backend stand-in, follows the launcher to the screen it opens and prints that screen.
 * `-Dstart.phone=13800000001` starts logged in as that user; `-Dstart.guided` skips the first-run guide.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test fun start() {
        if (System.getProperty("start.guided") != null) com.jaldevex.eobi.utils.MMKV.saveBool("is_guide", false)
        System.getProperty("start.phone")?.let { Backend.login(it) }
        println("backend stand-in: ${Backend.url}")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val root = screen.window.decorView
        println("screen: ${screen.javaClass.name}")
        texts(root).forEach { println("  $it") }
        try {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: ${png.absolutePath}")
        } catch (e: Throwable) {
            println("no picture: native graphics did not run here ($e)")
        }
    }
}

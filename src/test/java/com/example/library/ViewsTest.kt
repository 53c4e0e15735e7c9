/*
 * Drives the library's custom views under Robolectric. The bar and pie charts are measured, laid
 * out and drawn onto a bitmap-backed Canvas, and the countdown view runs on the main looper's
 * clock. The bar test reads the recorded drawLine calls through Robolectric's shadow canvas to
 * check where the grid lines land. The gallery test registers an in-memory ContentProvider under
 * MediaStore's authority, so saveImageToPhone writes its row and image bytes there.
 */
package com.example.library

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.example.library.Utils.saveImageToPhone
import com.example.library.view.ColumnarGridView
import com.example.library.view.CountDownView
import com.example.library.view.PieChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** L5 chart and countdown views, and saving a picture to the gallery. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The width is exact but the height is only capped (AT_MOST), so the view chooses its own
     * height up to h. The bar chart's 300 under a 1000 cap is therefore its own choice.
     */
    private fun layout(view: View, w: Int, h: Int): Canvas {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return draw(view)
    }

    /**
     * Needs a view that has already been laid out, because Bitmap.createBitmap throws for a zero
     * width or height.
     */
    private fun draw(view: View) = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { view.draw(it) }

    /** The y of the chart's six grid lines, which it draws first. */
    private fun gridLines(canvas: Canvas) = (0..5).map { shadowOf(canvas).getDrawnLine(it).startY }

    /**
     * Two bars, the larger of which equals the max of 420. The first chart is configured before
     * layout. The second chart is attached to a real activity in a 600-wide, wrap-content slot,
     * laid out by the looper, and only then given setMax(420). Its six grid-line y values must
     * equal the first chart's.
     */
    @Test fun l5_chartsMeasureAndDraw() {
        val bars = ColumnarGridView(context)
        bars.setDatas(listOf(ColumnarGridView.ColumBean("正面", 30, 1), ColumnarGridView.ColumBean("负面", 420, 2)))
        bars.setMax(420)
        bars.setIsSpaceBig(true)
        val grid = gridLines(layout(bars, 600, 1000))
        assertEquals(300, bars.measuredHeight)
        // All six grid y values must lie within the 300-pixel height and run bottom-up: the first
        // line has a larger y, so it sits lower than the sixth.
        assertTrue("grid inside the view: $grid", grid.all { it in 0f..300f } && grid[0] > grid[5])

        val late = ColumnarGridView(context)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(late, ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT))
        // idleFor runs posted layout passes and anything the view schedules within 100 ms of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        late.setMax(420)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("a max set after layout places the grid anew", grid, gridLines(draw(late)))

        // This part only checks that a pie with counts 3 and 1 out of a total of 4 survives
        // start(), two seconds of animation and a 400×400 measure, layout and draw without
        // throwing.
        val pie = PieChat(context)
        pie.setData(listOf(PieChat.PieBean("正面", 3, 1), PieChat.PieBean("中立", 1, 2)))
        pie.setAllCount(4)
        pie.setCirClrFill(true)
        pie.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        layout(pie, 400, 400)
    }

    /**
     * The skip listener must fire exactly once for a 3000 ms run idled for 4 s. A second run that
     * is stopped right away must leave ends at 1 after another 4 s, so stopAnimal cancels the run
     * without calling the listener.
     */
    @Test fun l5_countDownEndsOnceAndStopIsSilent() {
        var ends = 0
        val skip = CountDownView(context)
        skip.addSkipAnimalListener { ends++ }
        layout(skip, 100, 100)
        skip.startAnimal(3000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(1, ends)
        skip.startAnimal(3000)
        skip.stopAnimal()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(1, ends)
    }

    /** The gallery: keeps the inserted rows and writes each picture to a file. */
    class Gallery : ContentProvider() {
        /**
         * Keeps each insert's values so the test can read the MIME type the save set. The returned
         * uri ends in the row count, which is 1 for the first insert.
         */
        val rows = mutableListOf<ContentValues>()
        /**
         * One temp file backs every openFile call, so all writes land in the same file, whose
         * length the test checks.
         */
        val file: File = File.createTempFile("gallery", ".jpg")
        override fun insert(uri: Uri, values: ContentValues?): Uri { rows.add(values!!); return ContentUris.withAppendedId(uri, rows.size.toLong()) }
        /**
         * parseMode turns the caller's mode string into ParcelFileDescriptor flags, so a caller
         * asking to write gets a writable descriptor.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test fun l5_savesPictureToGallery() {
        // Registers Gallery for MediaStore.AUTHORITY, so resolver calls to the media store reach
        // it. single() fails unless the save inserted exactly one row, and the file must be
        // non-empty afterwards.
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        assertTrue(saveImageToPhone(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        assertEquals("image/jpeg", gallery.rows.single().getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertTrue(gallery.file.length() > 0)
    }
}

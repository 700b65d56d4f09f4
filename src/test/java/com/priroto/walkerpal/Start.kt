/*
 * Opens the given activity, then for six seconds launches each activity it starts. It checks the
 * current activity first, then the application, since starts through the application context are
 * recorded there. It prints every visible text of the final screen and of any showing dialog. Then
 * it draws the screen onto a white bitmap, dims it, centres the dialog over it and saves the
 * result as a PNG.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

import java.io.File

/**
 * The start command (README): starts the stand-in server, launches an activity (-Dstart.activity, else
 * the launcher), follows the screens it opens for a few seconds, prints the visible text of the screen it
 * lands on and writes a PNG of it to app/target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        // Reading server starts it before the first screen makes a request.
        server
        // Robolectric's media player plays whatever it is given (the idiom tab's music) only with its length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // An empty property counts as unset.
        val name = System.getProperty("start.activity")?.takeIf { it.isNotEmpty() }
            ?: "com.priroto.walkerpal.SplashActivity"
        var activity = launch(Intent().setClassName(RuntimeEnvironment.getApplication(), name))
        // The loop always runs the full six seconds, even after the screens have stopped changing.
        val end = System.currentTimeMillis() + 6000
        while (System.currentTimeMillis() < end) {
            // A condition that is always true makes waitUntil idle the main looper exactly once.
            waitUntil { true }
            val next = shadowOf(activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) activity = launch(next) else Thread.sleep(100)
        }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("== ${activity.javaClass.name}")
        printText(activity.window.decorView)
        dialog?.let { println("== dialog ${it.javaClass.name}"); printText(it.window!!.decorView) }

        val root = activity.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view still gets a
        // 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        dialog?.window?.decorView?.let { view ->
            canvas.drawColor(0x66000000)
            // Centres the dialog; the offsets are negative if the dialog is larger than the
            // screen.
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
        }
        // The path is relative to the working directory of the test run.
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        // Only explicit intents work here: a missing component makes the !! throw.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun printText(view: View) {
        // Skips INVISIBLE and GONE views together with everything under them.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printText(view.getChildAt(i))
    }
}

/*
 * Launches the app's launcher activity under Robolectric with native graphics and saves one frame
 * of its window to a PNG file. The activity class is found from the package's launch intent, so
 * the test names no activity class. The configured qualifiers give a 360×640 dp screen, which is
 * 720×1280 pixels at xhdpi.
 */
package com.eldalio

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (bash build/run.sh start): launches the app and saves its screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // the launcher activity that the manifest declares
        val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.fishingtimesfree")!!
        // The class name is only known at run time, so it is loaded by reflection and cast without
        // a check.
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("Started ${launcher.name}")
        // Running the queued main-looper work lets posted layout and data updates finish before
        // the frame is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // The bitmap takes the decor view's size after layout. NATIVE graphics mode is needed for
        // drawing to produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen.png").absoluteFile
        // PNG is lossless, so the quality value of 100 has no effect. The path is relative to the
        // working directory.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $file")
    }
}

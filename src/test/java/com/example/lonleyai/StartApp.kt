/*
 * Launches MainActivity once against a StubBackend, renders its window into a PNG under
 * target/screens, and stops the backend in finally even when launch or drawing throws. Native
 * graphics mode makes Robolectric draw real pixels, so the file shows the actual first screen
 * rather than a blank bitmap.
 */
package com.example.lonleyai

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (see README): `mvn -B test -Dtest=StartApp`. Starts the stand-in backend in
 * this process, points the app at it, launches MainActivity under Robolectric as Android would and
 * writes the first screen to target/screens/start.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = startBackend()
        try {
            // use closes the scenario, so the activity is torn down before finally stops the
            // backend.
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                // Idling the main looper for a second first lets queued start-up work, such as the
                // first composition and handled responses, run before drawing.
                scenario.onActivity { activity ->
                    val root = activity.window.decorView.rootView
                    // coerceAtLeast(1) keeps createBitmap from throwing when the root view reports
                    // a zero width or height.
                    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(bitmap))
                    // The path is relative to the JVM's working directory, and mkdirs creates the
                    // folder on the first run.
                    val out = File("target/screens/start.png").apply { parentFile?.mkdirs() }
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("first screen written to ${out.absolutePath}")
                }
            }
        } finally {
            backend.stop()
        }
    }
}

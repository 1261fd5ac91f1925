package flipboard.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The README's start command (not a test: run it with -Dtest=AppStart). It starts the stub servers
 * and the app, opens the launcher activity (or, with -Dstart.link=..., the screen that app link
 * opens), prints the screen and what it shows, and saves a PNG of it under target/start/. With
 * -Dstart.ngl=true it first opens the app's enablengl link, which turns the new feed layout on; with
 * -Dstart.qualifiers=... (Robolectric's, e.g. +night-xxhdpi) it shows the screen in that configuration.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = AppUnderTest.start()
        try {
            System.getProperty("start.qualifiers")?.takeIf { it.isNotBlank() }?.let { RuntimeEnvironment.setQualifiers(it) }
            if (System.getProperty("start.ngl") == "true") {
                app.open(app.linkIntent("flipboard://enablengl"))
            }
            val link = System.getProperty("start.link")?.takeIf { it.isNotBlank() }
            val intent = if (link != null) app.linkIntent(link) else app.launcherIntent()
            // A screen the one that stays opens over itself (the topic picker over the home) is what shows.
            val activity = app.open(intent).let { stays -> shadowOf(app.application).nextStartedActivity?.let(app::open) ?: stays }
            app.settle()
            println("== started: ${link ?: "launcher"}")
            println("== screen: ${activity.javaClass.name}")
            AppUnderTest.describe(activity).forEach { println("   $it") }
            val png = File("target/start/${activity.javaClass.simpleName}.png")
            save(activity.window.decorView, png)
            println("== picture: ${png.absolutePath}")
        } finally {
            app.stop()
        }
    }

    private fun save(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

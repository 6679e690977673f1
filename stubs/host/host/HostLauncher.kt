/*
 * The start (stubs/, see README): Robolectric is the app's host, and this launcher does the
 * host's part and no more. It starts the backend stand-in, gives the device a location fix and an
 * address, launches SplashActivity, opens each activity the app starts, then prints the texts of
 * the screen it reaches and writes a screenshot of it to target/screen.png.
 * Run: mvn -B -ntp test -Dtest=HostLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendProcess
import com.calsarel.views.welcome.SplashActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostLauncher {

    @Test
    fun launch() {
        System.setProperty("calsarel.server", BackendProcess.url)
        Device.place(-1.9441, 30.0619, "KN 4 Ave, Kigali")
        // The splash keeps itself on screen until it is replaced, and native drawing would redraw it
        // without end: it runs without a window, as when the launcher icon's animation covers it.
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume().get()
        while (true) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            val next = shadowOf(activity).nextStartedActivity ?: break
            println("Opening ${next.component!!.className}")
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, next).setup().get()
        }
        val root = activity.window.decorView
        println("Screen ${activity.javaClass.simpleName}:")
        texts(root).filter { it.isNotBlank() }.forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

package com.news.tingzaobao

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, Robolectric (README: `mvn test -Dtest=Launcher`): the device's TTS
 * engine reports ready, and once the home list has loaded from the stand-in the screen's visible
 * texts are printed and a picture of it is written to target/launcher-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTestBase() {

    @Test
    fun start() {
        startApp()
        ttsReady()
        val list = activity.findViewById<RecyclerView>(R.id.news_recycler_view)
        // Waits until the adapter has items and at least one row is laid out, so the picture shows
        // rows.
        waitUntil("the home list") { list.adapter!!.itemCount > 0 && list.childCount > 0 }

        val screen = activity.window.decorView
        println(visibleTexts(screen).joinToString("\n", "---- screen ----\n", "\n----------------"))
        // A picture with real pixels needs the NATIVE graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/launcher-home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen picture: target/launcher-home.png")
    }
}
